// Stand-in for another form's plug-in, not part of this project: the one that the sample template's hyperlink names.
package kd.taxc.tccit.formplugin.declare;

import com.alibaba.fastjson.JSONObject;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;

public class PreferentialDetailPlugin {
	/** Opens the form that the link's params name ({@code formid}), with all the params as its custom params. */
	public void hyperLinkClick(String cellId, JSONObject param, IFormView view, IFormPlugin plugin) {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId(param.getString("formid"));
		parameter.setParentPageId(view.getPageId());
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		parameter.setCustomParam("cellid", cellId);
		param.forEach(parameter::setCustomParam);
		view.showForm(parameter);
	}
}
