/*
 * Keeps programme rows for one business type in a SQLite table chosen at construction, with
 * insert, delete-before and lookup methods that each open and close their own database handle.
 * playDate is written as the decimal text of epoch milliseconds and read back by cursor2ExProgram.
 * getExProgramToday builds its day window with setPlayTimeToDate, which resets a Date to a given
 * hour and minute in the default time zone.
 */
package com.teltezo.gytv.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltezo.gytv.bean.ExProgram;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Follows the same open, execute and close pattern per call as ExPlayMenuDao, but with eleven
 * columns, including playtime, playmode, dj and comment.
 */
public class ExProgramDao {
    private ExDBUtil dbopHelper;
    /**
     * Fixed by the constructor; "tv" and "radio" pick the two program_info tables, and any other
     * value leaves it unset.
     */
    private String tableName;

    /**
     * 根据传入不同的参数实例化
     * tv:表示频道类型
     * radio:表示频率类型
     * @param context
     * @param busi_type
     */
    public ExProgramDao(Context context,String busi_type){

        dbopHelper = new ExDBUtil(context);
        if("tv".equals(busi_type)){
            tableName="program_info_tv";
        }else if("radio".equals(busi_type)){
            tableName="program_info_radio";
        }
    }

    /**
     * 添加一个节目
     * @param exProgram
     */
    public void addExProgram(ExProgram exProgram){
        SQLiteDatabase db = dbopHelper.getWritableDatabase();
        String sql = "insert into "+tableName+" (busi_type,busi_id,chnid,chnName,pgmid,name," +
                "playDate,playtime,playmode,dj,comment) values(?,?,?,?,?,?,?,?,?,?,?)";
        // Values follow the eleven-column list order; playDate becomes the text of its millisecond
        // time, and a null playDate throws before the insert.
        db.execSQL(sql,new Object[]{exProgram.getBusi_type(),exProgram.getBusi_id(),exProgram.getChnid()
        ,exProgram.getChnName(),exProgram.getPgmid(),exProgram.getName(),
                String.valueOf(exProgram.getPlayDate().getTime()),exProgram.getPlaytime(),exProgram.getPlaymode(),
                exProgram.getDj(),exProgram.getComment()});
        db.close();
    }

    /**
     * 添加节目数据集合
     * @param exPrograms
     */
    public void addExPrograms(List<ExProgram> exPrograms){
        SQLiteDatabase db = dbopHelper.getWritableDatabase();
        String sql = "insert into "+tableName+" " +
                "(busi_type,busi_id,chnid,chnName,pgmid,name,playDate,playtime,playmode,dj,comment)" +
                " values(?,?,?,?,?,?,?,?,?,?,?)";
        // One transaction covers the whole list, so the rows are committed together; an empty list
        // commits nothing.
        db.beginTransaction();
        for (ExProgram exProgram : exPrograms) {
            db.execSQL(sql,new Object[]{exProgram.getBusi_type(),exProgram.getBusi_id(),exProgram.getChnid()
                    ,exProgram.getChnName(),exProgram.getPgmid(),exProgram.getName(),
                    String.valueOf(exProgram.getPlayDate().getTime()),exProgram.getPlaytime(),exProgram.getPlaymode(),
                    exProgram.getDj(),exProgram.getComment()});
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * 根据播放日期删除之前的信息
     * @param playDate
     */
    public void deleteExProgramByDate(Date playDate){
        SQLiteDatabase db = dbopHelper.getWritableDatabase();
        // The bound is inclusive, so a programme starting exactly at playDate is deleted as well.
        String sql = "delete from "+tableName+" where playDate<=? ";
        db.execSQL(sql,new Object[]{String.valueOf(playDate.getTime())});
        db.close();
    }

    /**
     * 根据id查询精品节目
     * @param id
     * @return
     */
    public ExProgram getExProgramById(String id){
        SQLiteDatabase db = dbopHelper.getReadableDatabase();
        String sql = "select * from "+tableName+" where _id=? ";
        // Returns the first row with this _id, or null when none exists.
        Cursor cursor = db.rawQuery(sql, new String[]{id});
        ExProgram exProgram=null;
        if(cursor.moveToNext()){
            exProgram=cursor2ExProgram(cursor);
        }
        cursor.close();
        db.close();
        return exProgram;
    }

    /**
     * 根据播放日期(当天00:00至23:59)和频道Id查询精品节目
     * @param data
     * @return
     */
    public List<ExProgram> getExProgramToday(Date data,String chnid){
        List<ExProgram> exPrograms=new ArrayList<ExProgram>();
        SQLiteDatabase db = dbopHelper.getReadableDatabase();
        // The day window runs from 00:00:00.000 of the given date up to, but not including,
        // 00:00:00.000 of the next day ("24:00" rolls over with the lenient Calendar).
        String sql = "select * from "+tableName+" where playDate<? and playDate>=?  and chnid=? ";
        // The first bound value is the exclusive upper limit (next midnight) and the second is the
        // inclusive lower limit (this midnight), matching the placeholder order in the SQL.
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(setPlayTimeToDate("24:00",data).getTime())
                ,String.valueOf(setPlayTimeToDate("00:00",data).getTime()),chnid});
        while (cursor.moveToNext()) {
            ExProgram exProgram=cursor2ExProgram(cursor);
            exPrograms.add(exProgram);
        }
        cursor.close();
        db.close();
        return exPrograms;
    }
    /**
     * 通过频道id和programId来查询一个节目
     * @param chnid
     * @return
     */
    public ExProgram getExProgramByChnidAndPgmid(String chnid,String pgmid){
        SQLiteDatabase db = dbopHelper.getReadableDatabase();
        // The query has no order, so when chnid and pgmid are duplicated, whichever row comes
        // first is returned.
        String sql = "select * from "+tableName+" where chnid=? and pgmid=?";
        Cursor cursor = db.rawQuery(sql, new String[]{chnid,pgmid});
        ExProgram exProgram=null;
        if(cursor.moveToNext()){
            exProgram=cursor2ExProgram(cursor);
        }
        cursor.close();
        db.close();
        return exProgram;
    }

    /**
     * 根据频道或频率id查询节目单列表
     * @param chnid
     */
    public List<ExProgram> getExPrograms(String chnid){
        List<ExProgram> exPrograms=new ArrayList<ExProgram>();
        SQLiteDatabase db = dbopHelper.getReadableDatabase();
        // Unordered; an unknown chnid gives an empty list.
        String sql = "select * from "+tableName+" where chnid=?";
        Cursor cursor = db.rawQuery(sql, new String[]{chnid});
        while (cursor.moveToNext()) {
            ExProgram exProgram=cursor2ExProgram(cursor);
            exPrograms.add(exProgram);
        }
        cursor.close();
        db.close();
        return exPrograms;
    }

    /**
     * 设置播放时间,返回给定日期在指定时分的时间(秒和毫秒为零)
     * @param playtiem "00:00" 格式是 hh:mm
     * @param date
     * @return
     */
    private Date setPlayTimeToDate(String playtiem,Date date ){
        // Uses the default time zone and locale, so "00:00" means local midnight of the given
        // date.
        Calendar c=Calendar.getInstance();
        c.setTime(date);
        // The string must contain a colon with an integer on each side: "9" alone throws
        // ArrayIndexOutOfBoundsException and "ab:00" throws NumberFormatException.
        String[] strarr=playtiem.split(":");
        int firstHour=Integer.valueOf(strarr[0]);
        int firstMinutes=Integer.valueOf(strarr[1]);
        // Hour and minute are set, and seconds and milliseconds are cleared. With
        // the default lenient Calendar, out-of-range values such as "25:00" roll into the next day
        // instead of failing.
        c.set(Calendar.HOUR_OF_DAY, firstHour);
        c.set(Calendar.MINUTE, firstMinutes);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return  c.getTime();
    }
    /**
     * 将游标中的数据转换成一个对象exProgram
     */
    private ExProgram cursor2ExProgram(Cursor cursor){
        ExProgram exProgram=new ExProgram();
        // _id is read as a long here, unlike the int read in the play-menu mapping.
        exProgram.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        exProgram.setBusi_type(cursor.getString(cursor.getColumnIndex("busi_type")));
        exProgram.setBusi_id(cursor.getString(cursor.getColumnIndex("busi_id")));
        exProgram.setChnid(cursor.getString(cursor.getColumnIndex("chnid")));
        exProgram.setChnName(cursor.getString(cursor.getColumnIndex("chnName")));
        exProgram.setPgmid(cursor.getString(cursor.getColumnIndex("pgmid")));
        exProgram.setName(cursor.getString(cursor.getColumnIndex("name")));
        // Parses the millisecond text stored by the insert methods; a null or non-numeric value
        // makes Long.valueOf throw.
        exProgram.setPlayDate(new Date(Long.valueOf(cursor.getString(cursor.getColumnIndex("playDate")))));
        exProgram.setPlaytime(cursor.getString(cursor.getColumnIndex("playtime")));
        exProgram.setPlaymode(cursor.getString(cursor.getColumnIndex("playmode")));
        exProgram.setDj(cursor.getString(cursor.getColumnIndex("dj")));
        exProgram.setComment(cursor.getString(cursor.getColumnIndex("comment")));
        return exProgram;
    }
}
