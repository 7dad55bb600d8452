package kd.taxc.bdtaxr.common.taxdeclare;

import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.AttachmentServiceHelper;

/** The base of the declaration form plug-ins: the report's attachments, in the panel that the plug-in names. */
public abstract class AbstractTaxDeclarePluginNew extends AbstractFormPlugin {
	public abstract String getAttachmentFieldName();

	public abstract String getAttachmentPanelName();

	/** Loads the report's attachments into the panel; read-only when the report is only read. */
	public void showAttachment(String mainTable, String reportId, String operation, String templateType) {
		AttachmentPanel panel = getControl(getAttachmentFieldName());
		if (panel != null) {
			panel.bindData(AttachmentServiceHelper.getAttachments(mainTable, reportId, getAttachmentFieldName()));
			getView().setEnable(!"read".equals(operation), getAttachmentPanelName());
		}
	}

	/** Keeps the attachments of the panel with the report. */
	public void saveAttachment(String mainTable, String reportId, String templateType, String appId) {
		AttachmentPanel panel = getControl(getAttachmentFieldName());
		if (panel != null) {
			AttachmentServiceHelper.saveAttachments(mainTable, reportId, getAttachmentFieldName(), appId, panel.getAttachmentData());
		}
	}
}
