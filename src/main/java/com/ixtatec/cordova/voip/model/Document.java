/*
 * Base holder for request and response data: request URL and key, a free-form payload object, a
 * list of child documents, a content length, and a response code and description. Values are only
 * set and read through accessors. released() empties the payload list and the child list in place
 * and then drops both references.
 */
package com.ixtatec.cordova.voip.model;

import java.io.Serializable;
import java.util.List;

/**
 * <p>Title: Document</p>
 * <p>Description: 接口请求基类</p>
 */
public class Document implements Serializable {
	private static final long serialVersionUID = -2523543659856865312L;
	// 请求地址
	private String requestUrl = "";
	// 请求关键字
	private String requestKey ="";
	
	private Object object ;
	
	/**
	 * The wildcard type lets a list of any Document subclass be stored, but nothing can be added
	 * through this reference.
	 */
	private List<? extends Document> dataList;
	
	private int contentLength = 0;
	
	/**
	 * Response code and description start as empty strings, so their getters return "" rather than
	 * null until set otherwise.
	 */
	private String respCode = "";
	
	private String respDesc = "";
	
	
    public Document() {
    }

    
	
	public Document(List<? extends Document> dataList) {
		super();
		this.dataList = dataList;
	}



	public String getRequestUrl() {
		return requestUrl;
	}




	public void setRequestUrl(String requestUrl) {
		this.requestUrl = requestUrl;
	}




	public void released(){
    	// Only a payload that is a List gets cleared; other payload types are just dropped.
    	// Clearing acts on the same list object that was passed in, so any other holder of it also
    	// sees it emptied.
    	if(object instanceof List){
    		List<?> list = (List<?>) object;
			list.clear();
    	}
    	object = null;
    	if(dataList != null){
			dataList.clear();
			dataList = null;
		}
    }
	
	protected final void releaseDocumentList(final List<? extends Document> list){
	}
	
	
	protected final void releaseStringArray(String[] strs){
	}



	public Object getObject() {
		return object;
	}



	public void setObject(Object object) {
		this.object = object;
	}
	
	



	public List<? extends Document> getDataList() {
		return dataList;
	}



	public void setDataList(List<? extends Document> dataList) {
		this.dataList = dataList;
	}



	public String getRequestKey() {
		return requestKey;
	}



	public void setRequestKey(String requestKey) {
		this.requestKey = requestKey;
	}



	public int getContentLength() {
		return contentLength;
	}



	public void setContentLength(int contentLength) {
		this.contentLength = contentLength;
	}



	public String getRespCode() {
		return respCode;
	}



	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}



	public String getRespDesc() {
		return respDesc;
	}



	public void setRespDesc(String respDesc) {
		this.respDesc = respDesc;
	}
	
}
