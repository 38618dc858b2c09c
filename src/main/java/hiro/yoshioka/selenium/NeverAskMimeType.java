/*
 * Lists the download MIME types, each wrapping one content-type string, and getMimeList collects
 * those strings in declaration order.
 */
package hiro.yoshioka.selenium;

import java.util.ArrayList;
import java.util.List;

public enum NeverAskMimeType {
	Zip("application/zip"),
	Pdf("application/pdf"),
	TextPlain("text/plain"),
	Ppt_1("application/ppt"),
	Word_1("application/msword"),
	Xls_1("application/vnd.ms-excel"),
	Xls_2("application/msexcel"),
	Binary("application/octet-stream"),
	Csv_1("text/csv"),
	Csv_2("text/comma-separated-values");


	private String mime;

	private NeverAskMimeType(String mime) {
		this.mime = mime;
	}

	public String getMime() {
		return mime;
	}

	/**
	 * Builds a new list on every call, so a caller can change the result without affecting other
	 * callers.
	 */
	public static List<String> getMimeList(){
		List<String> list = new ArrayList<String>();
		for(NeverAskMimeType me : NeverAskMimeType.values()){
			list.add(me.getMime());
		}
		return list;
	}
}
