// Stand-in for the host platform (kd.bos), which is not part of this project: it opens the plug-in's page and sends it events.
package kd.bos.host;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.mvc.form.FormView;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.result.BaseResult;
import kd.taxc.bdtaxr.formplugin.taxdeclare.MultiDeclarePlugin;

/**
 * The host's part: the parent page, the plug-in's page with custom param {@code declareRequestData}, the
 * plug-in created and opened, then events sent to it; the client callbacks that it asks for are fired back.
 * Event lines: {@code custom <event> <json args>}, {@code closed <actionId> <json return data>} (for a
 * base-data list, a JSON array of the chosen rows {@code {"id":..,"number":..}}), {@code confirm <callBackId> Yes|Cancel}, {@code save}.
 */
public class Host {
	private static int pages;
	public final FormView parentView;
	public final FormView view;
	public final CustomControl control = new CustomControl("customcontrolap");
	public final AttachmentPanel attachmentPanel = new AttachmentPanel("attachmentpanelap");
	public final MultiDeclarePlugin plugin = new MultiDeclarePlugin();
	private final String requestJson;

	public Host(String requestJson) {
		this.requestJson = requestJson;
		int page = ++pages;
		parentView = new FormView("multideclare" + page, null, new FormShowParameter());
		FormShowParameter parameter = new FormShowParameter();
		parameter.setCustomParam("declareRequestData", requestJson);
		view = new FormView("declarepage" + page, parentView, parameter);
		view.addControl(control);
		view.addControl(attachmentPanel);
		plugin.setView(view);
		plugin.registerListener(new EventObject(view));
		plugin.initialize();
		plugin.afterCreateNewData(new EventObject(view));
		fireClientCallBacks();
	}

	@SuppressWarnings("unchecked")
	public Map<String, Object> page() {
		return (Map<String, Object>) control.getData();
	}

	public void custom(String eventName, String args) {
		plugin.customEvent(new CustomEventArgs(eventName, args));
		fireClientCallBacks();
	}

	public void closed(String actionId, String returnData) {
		Object data = JSON.parse(returnData);
		if (actionId.startsWith("showBaseData") && data instanceof List) {
			ListSelectedRowCollection rows = new ListSelectedRowCollection();
			for (Object row : (List<?>) data) {
				rows.add(new ListSelectedRow(((JSONObject) row).get("id"), ((JSONObject) row).getString("number")));
			}
			data = rows;
		}
		plugin.closedCallBack(new ClosedCallBackEvent(actionId, data));
		fireClientCallBacks();
	}

	public void confirm(String callBackId, MessageBoxResult result) {
		plugin.confirmCallBack(new MessageBoxClosedEvent(callBackId, result));
		fireClientCallBacks();
	}

	public BaseResult save() {
		return plugin.saveClick(view.getPageCache(), JSON.parseObject(requestJson, DeclareRequestModel.class));
	}

	/** Handles one event line; returns what a save returned, else null. */
	public Object handle(String line) {
		String[] parts = line.trim().split("\\s+", 3);
		switch (parts[0]) {
			case "custom":
				custom(parts[1], parts.length > 2 ? parts[2] : "{}");
				return null;
			case "closed":
				closed(parts[1], parts.length > 2 ? parts[2] : "null");
				return null;
			case "confirm":
				confirm(parts[1], MessageBoxResult.valueOf(parts[2]));
				return null;
			case "save":
				return save();
			default:
				throw new IllegalArgumentException("Unknown event line: " + line);
		}
	}

	private void fireClientCallBacks() {
		while (!view.clientCallBacks.isEmpty()) {
			List<String> names = new ArrayList<>(view.clientCallBacks);
			view.clientCallBacks.clear();
			names.forEach(name -> plugin.clientCallBack(new ClientCallBackEvent(name)));
		}
	}
}
