/*
 * Request and reply entity for the portal: GytvPortal fills the query fields, and
 * PortalClient.request returns the same type with status and paging filled in.
 */
package com.teltezo.gytv.model;

import com.teltezo.comm.portal.ReqRsp;

/**
 * 端口请求的实体
 */
public class GytvReqRsp extends ReqRsp {
	public String flag ;	//获取数据的类型 如 f  fh  h
	public String post_type ;	//类型
    public String order_by;
    public int page_index;
    public int page_size;
    public int page_total;
    public int count_total;
    public String title;
    public int column_id;
    public String content_html;
    public int audit_right;
    public int new_doc_count;
    public String about_url;
    public String message;
    public String email;
    public int build_number;
    public String code ;
    public String tpl_key;
    public int id;
    public String name;
    public int total_count;
    public int priority;
    public String kw;
    

    /**
     * GytvPortal relies on these defaults: a request that doesn't set them asks for page 1 with 5
     * entries, ordered by "time", with an empty flag and column_id 0.
     */
    public GytvReqRsp() {
    	flag = "";
    	post_type = "";
        order_by = "time";
        page_index = 1;
        page_size = 5;
        page_total = 0;
        count_total = 0;
        title = "";
        column_id = 0;
		content_html = "";
		audit_right = -1 ;
		new_doc_count = 0 ;
		about_url = "" ;
		message = "" ;
		email = "" ;
		build_number = 0 ;
		code = "" ;
		tpl_key = "" ;
		id = 0 ;
		name = "" ;
		total_count = 0 ;
		priority = -1 ;
		kw = "" ;
	}
}
