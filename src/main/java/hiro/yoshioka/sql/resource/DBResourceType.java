/*
 * The kinds of node the resource tree tells apart, root to role.
 */
package hiro.yoshioka.sql.resource;

public enum DBResourceType {
	ROOT, DATABASE, SCHEMA, TABLE, VIEW, FUNCTION, PROCEDURE, COLUMN, LOGIN_ROLE,
}
