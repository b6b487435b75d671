/*
 * Browser component whose queries and navigation calls all go to its native peer, cast to
 * XNativeBrowserInterface. That peer is the XNativeBrowser that buildNative creates for this
 * component.
 */
package com.fendafen.component;

import com.fendafen.object.XString;

import java.awt.Component;

public class XBrowser extends XComponent {	
	public XBrowser(Object link) {
		// setLink casts getNative() right after this call, so the native peer must already exist
		// once super returns.
		super(null);
		setLink(link);
	}
	
	public boolean isLoading() {
		return ((XNativeBrowserInterface) getNative()).isLoading();
	}
	
	public XString getTitle() {
		return ((XNativeBrowserInterface) getNative()).getTitle();
	}
	
	public XString getLink() {
		return ((XNativeBrowserInterface) getNative()).getLink();
	}
	
	public void setLink(Object link) {
		((XNativeBrowserInterface) getNative()).setLink(link);
	}
	
	public void reload() {
		((XNativeBrowserInterface) getNative()).reload();
	}
	
	public boolean goBack() {
		return ((XNativeBrowserInterface) getNative()).goBack();
	}
	
	public boolean goForward() {
		return ((XNativeBrowserInterface) getNative()).goForward();
	}
	
	@Override
	protected Component buildNative(Object[] items) {
		return new XNativeBrowser(this);
	}
}
