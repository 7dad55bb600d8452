// Stand-in for the host platform (kd.bos), which is not part of this project: just what the plug-in calls.
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.form.IFormView;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;

/** What the host calls on a form plug-in. */
public interface IFormPlugin {
	void setView(IFormView view);

	void registerListener(EventObject e);

	void initialize();

	void afterCreateNewData(EventObject e);

	void customEvent(CustomEventArgs e);

	void clientCallBack(ClientCallBackEvent e);

	void closedCallBack(ClosedCallBackEvent e);

	void confirmCallBack(MessageBoxClosedEvent e);
}
