// Stand-in for the host platform (kd.bos), which is not part of this project: just what the plug-in calls.
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

/** What a form is opened with: its form id, parent page, style, custom params and close callback. */
public class FormShowParameter {
	private String formId;
	private String parentPageId;
	private final OpenStyle openStyle = new OpenStyle();
	private final Map<String, Object> customParams = new HashMap<>();
	private CloseCallBack closeCallBack;

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public String getParentPageId() {
		return parentPageId;
	}

	public void setParentPageId(String parentPageId) {
		this.parentPageId = parentPageId;
	}

	public OpenStyle getOpenStyle() {
		return openStyle;
	}

	public void setCustomParam(String key, Object value) {
		customParams.put(key, value);
	}

	public Object getCustomParam(String key) {
		return customParams.get(key);
	}

	public Map<String, Object> getCustomParams() {
		return customParams;
	}

	public CloseCallBack getCloseCallBack() {
		return closeCallBack;
	}

	public void setCloseCallBack(CloseCallBack closeCallBack) {
		this.closeCallBack = closeCallBack;
	}
}
