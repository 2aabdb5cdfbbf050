/*
 * Response that adds a total count and a Topic list, which is empty by default.
 */
package com.teltezo.gytv.net;

import com.teltezo.gytv.model.Topic;

import java.util.ArrayList;
import java.util.List;

public class GytvUserBreakRsp extends GytvRsp {
	public int total_count = 0;
	public List<Topic> topics = new ArrayList<Topic>();
}
