/*
 * Eagerly built singleton that reads named system parameters from the sysParamService Spring bean,
 * with getters for fixed parameter names and fallback defaults.
 */
package com.weltavex.util;

import com.weltavex.global.service.SysParamService;

public final class AppConfig {
	private SysParamService sysParamService;
	/**
	 * This is created when the class loads, so the context in SpringContextUtil must already be
	 * set, or the constructor fails on a null context.
	 */
	public static AppConfig INSTANCE = new AppConfig();
	private String DEFAULT_UI_THEME = "default";
	//初始化系统参数
	private AppConfig( ) {
		 sysParamService = (SysParamService)SpringContextUtil.getContext().getBean("sysParamService");
		 
	}
	
	public String getSysParam(String paramName) {
		return sysParamService.getSysParamNameByName(paramName);
	}
	
	/**
	 * Returns the stored value unless StringUtil.isEmpty reports it empty, in which case the given
	 * default is returned.
	 */
	public  String getSysParam(String paramName, String paramValue) {
		String value = getSysParam(paramName);
		if (StringUtil.isEmpty(value))
			return paramValue;
		
		return value;
		
	}
	
	public  String getAppName() {
		return getSysParam("application-name");
	}
	
	public  String getUiTheme() {
		
		return StringUtil.getString(getSysParam("ui-theme"), DEFAULT_UI_THEME);
		
	}
	
	public  String getRsPath() {
		return getSysParam("rsp-path"); 
	}
	
	public  String getDocumentPath() { 
		return getSysParam("document-path"); 
	}
	
	public  String getLicensePath() { 
		return getSysParam("license-path"); 
	}
}
