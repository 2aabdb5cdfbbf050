/*
 * Serializable entry for one day of the schedule. Equality and hashing look only at the calendar
 * day, not the time of day, so two ExDates whose instants fall at 08:00 and 21:30 on the same day
 * are equal and collide in hash-based collections.
 */
package com.teltezo.gytv.bean;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 节目单的一天：date 为该天的时刻，name 为页签上显示的日期；同一天的两个 ExDate 相等
 */
public class ExDate implements Serializable {

	private Date date;
	private String name;

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	private String day() {
		// Creates a new formatter on each call, so no formatter instance is shared between
		// threads. Day boundaries follow the device's default time zone.
		return date == null ? null : new SimpleDateFormat("yyyyMMdd").format(date);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ExDate)) {
			return false;
		}
		String day = day();
		String other = ((ExDate) o).day();
		// Two ExDates with null dates are equal, and a null date never equals a non-null one.
		return day == null ? other == null : day.equals(other);
	}

	@Override
	public int hashCode() {
		String day = day();
		return day == null ? 0 : day.hashCode();
	}
}
