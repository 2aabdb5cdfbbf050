/*
 * Converts between the play-menu bean and the program bean in both directions, building a new
 * target object and copying each shared field across. The two methods mirror each other, so a
 * field mapped in one direction needs the matching line in the other.
 */
package com.teltezo.gytv.bean;

public class ExBeanUtil {
	
	/**
	 * Presenters maps to dj and time maps to playtime. Fields that only ExProgram has (id,
	 * playmode, comment, alarm_id) keep their defaults, so alarm_id stays -1.
	 */
	public static ExProgram PlayMenuToExProgram(ExPlayMenu menu) {
		ExProgram program = new ExProgram();
		program.setBusi_id(menu.getBusi_id());
		program.setBusi_type(menu.getBusi_type());
		program.setChnid(menu.getChnid());
		program.setChnName(menu.getChnName());
		program.setDj(menu.getPresenters());
		program.setName(menu.getName());
		program.setPgmid(menu.getPgmid());
		program.setPlayDate(menu.getPlayDate());
		program.setPlaytime(menu.getTime());
		return program;
	}
	
	/**
	 * Reverse mapping: dj becomes presenters and playtime becomes time. ExProgram-only fields such
	 * as id, playmode, comment and alarm_id are dropped.
	 */
	public static ExPlayMenu ProgramToPlayMenu(ExProgram program) {
		ExPlayMenu menu = new ExPlayMenu();
		menu.setBusi_id(program.getBusi_id());
		menu.setBusi_type(program.getBusi_type());
		menu.setChnid(program.getChnid());
		menu.setChnName(program.getChnName());
		menu.setName(program.getName());
		menu.setPgmid(program.getPgmid());
		menu.setPlayDate(program.getPlayDate());
		menu.setPresenters(program.getDj());
		menu.setTime(program.getPlaytime());
		return menu;
	}
}
