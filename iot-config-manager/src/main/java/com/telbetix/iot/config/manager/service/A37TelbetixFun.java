package com.telbetix.iot.config.manager.service;

/**
 * Text templates for backend function calls, each with %s placeholders that buildFunction fills in
 * order.
 */
public enum A37TelbetixFun {
	NET_LIST("F(TRE;LOA37_SE;LIS.GRU ) 1(V3;LSE;%s)")
	, SEZ_CLS("F(EXB;LOA37_SE;MAT.TAG) 1(;;%s) 2(;;) P(Tag(::A37.CLSSEZ)) INPUT()")
	, SEZ_CNF("F(EXB;LOA37_SE;MAT.TAG) 1(;;%s) 2(;;) P(Tag(::A37.CNFSEZ)) INPUT()")
    , SEZ_LIST("F(EXB;LOA37_SE;MAT.TAG) 1(;;%s) 2(;;) P(Tag(::SEZ)) INPUT()")
    , SUB_LIST("F(EXB;LOA37_SE;MAT.TAG) 1(;;%s) 2(;;) P(Tag(::SUB)) INPUT()")
    , SUB_MSG("F(EXB;LOA37_SE;MAT.TAG) 1(;;%s) 2(;;) P(Tag(::A37.MSGVAR)) INPUT()")
    , SUB_VAR("F(EXB;LOA37_SE;MAT.TAG) 1(;;%s) 2(;;) P(Tag(::A37.SUBVAR)) INPUT()")	
    , EVT_FWD("F(EXB;LOA37_SE;SND.MSG) 1(%s;%s;%s) 4(I3;1;%s) 5(V3;LSE;%s) INPUT()")
	;
	
	String fun;
	
	A37TelbetixFun(String fun) {
		this.fun = fun;
	}

	public String getFunction() {
		return fun;
	}
	
	/**
	 * With no arguments Java passes an empty array, not null, so String.format still runs and a
	 * template containing %s throws MissingFormatArgumentException. Only an explicit null array
	 * returns the template unchanged.
	 */
	public String buildFunction(Object... args) {
		String resultFun = fun;
		if(args!=null) {
			resultFun = String.format(getFunction(), args);
		}
		return resultFun;
	}
	
}
