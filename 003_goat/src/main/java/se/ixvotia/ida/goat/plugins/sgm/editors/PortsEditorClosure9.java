package se.ixvotia.ida.goat.plugins.sgm.editors;

import java.util.Observable;

class PortsEditorClosure9 implements Runnable {

	final Observable observable;
	final Object arg;

	final PortsEditor editor;

	PortsEditorClosure9(PortsEditor editor, Observable observable, Object arg) {
		this.editor = editor;
		this.observable = observable;
		this.arg = arg;
	}

	public void run() {
		editor.update(observable, arg);
	}

}
