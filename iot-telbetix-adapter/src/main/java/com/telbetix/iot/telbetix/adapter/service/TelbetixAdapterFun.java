/*
 * Keeps function-string templates and fills their %s slots by String.format; a call with no
 * arguments gets the template back unformatted, placeholders included.
 */
package com.telbetix.iot.telbetix.adapter.service;

public enum TelbetixAdapterFun {
	EVT_FWD("F(EXB;LOA37_SE;SND.MSG) 1(%s;%s;%s) 4(I3;1;%s) 5(V3;LSE;%s) INPUT()");

	String fun;
	TelbetixAdapterFun(String fun){
		this.fun=fun;
	}
	public String getFunction()
	{
		return fun;
	}
	public String buildFunction(Object ...args)
	{
		String resultFun=fun;
		if(args!=null && args.length>0)
		{
			resultFun=String.format(getFunction(),args);
		}
		return resultFun;
	}
	
}
