// Stand-in for the host platform (kd.bos), which is not part of this project: just what the plug-in calls.
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;

/** The base of form plug-ins: the view handed in by the host, and events that do nothing until overridden. */
public abstract class AbstractFormPlugin implements IFormPlugin {
	private IFormView view;

	@Override
	public void setView(IFormView view) {
		this.view = view;
	}

	public IFormView getView() {
		return view;
	}

	public IPageCache getPageCache() {
		return view.getPageCache();
	}

	public <T extends Control> T getControl(String key) {
		return view.getControl(key);
	}

	public void addItemClickListeners(String... keys) {
	}

	@Override
	public void registerListener(EventObject e) {
	}

	@Override
	public void initialize() {
	}

	@Override
	public void afterCreateNewData(EventObject e) {
	}

	@Override
	public void customEvent(CustomEventArgs e) {
	}

	@Override
	public void clientCallBack(ClientCallBackEvent e) {
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
	}

	@Override
	public void confirmCallBack(MessageBoxClosedEvent e) {
	}
}
