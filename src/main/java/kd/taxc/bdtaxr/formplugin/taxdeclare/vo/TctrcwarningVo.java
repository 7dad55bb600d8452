/*
 * A mutable holder whose list starts as an empty ArrayList, so the getter returns null only after
 * setTctrcwarning(null).
 */
package kd.taxc.bdtaxr.formplugin.taxdeclare.vo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The risk results shown with a report. */
public class TctrcwarningVo {
	private List<Map<String, String>> tctrcwarning = new ArrayList<>();

	public List<Map<String, String>> getTctrcwarning() { return tctrcwarning; }
	public void setTctrcwarning(List<Map<String, String>> tctrcwarning) { this.tctrcwarning = tctrcwarning; }
}
