/*
 * Holds function templates for String.format. EVT_FWD has five %s placeholders filled in order,
 * and buildFunction returns the raw template when args is null.
 */
package com.telbetix.iot.a37.dispatcher.service;

public enum A37DispatcherFun {
	
	EVT_FWD("F(EXB;LOA37_SE;SND.MSG) 1(%s;%s;%s) 4(I3;1;%s) 5(V3;LSE;%s) INPUT()");
	
	String fun;
	
	private A37DispatcherFun(String fun) {
		this.fun = fun;
	}
	
	public String getFunction() {
		return fun;
	}
	
	public String buildFunction(Object... args) {
		String resultFun = fun;
		if (args != null) {
			resultFun = String.format(getFunction(), args);
		}
		return resultFun;
	}
	
	
}
