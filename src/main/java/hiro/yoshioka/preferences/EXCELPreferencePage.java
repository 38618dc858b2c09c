package hiro.yoshioka.preferences;

/**
 * Marks where the sample scenario workbooks lie: sample_scenario_en.xls and sample_scenario_ja.xls
 * beside this class.
 */
public class EXCELPreferencePage {
}
