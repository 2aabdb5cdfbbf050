/*
 * Stores and reads on-demand schedule rows for one business type in a SQLite table chosen once at
 * construction. Each public method gets a database from the ExDBUtil helper and runs either one
 * parameterised statement or a batch inside a transaction. It then closes the database before
 * returning. Writes flatten an ExPlayMenu into fifteen columns and store playDate as the decimal
 * text of its epoch milliseconds. Reads go back through cursor2ExPlayMenu, which parses that text
 * into a Date. The current, next, previous and delete-before methods all compare against that same
 * millisecond text, so every writer must keep that encoding.
 */
package com.teltezo.gytv.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltezo.gytv.bean.ExPlayMenu;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 点播节目单操作类
 */
public class ExPlayMenuDao {
    /**
     * Supplies the database for each call; every method takes its own handle from it and closes
     * that handle before returning.
     */
    private ExDBUtil dbopHelper;
    /**
     * Set only in the constructor and then concatenated into every SQL string; any busi_type other
     * than "tv" or "radio" leaves it unset.
     */
    private String tableName;

    /**
     * 根据传入不同的参数实例化
     * tv:表示频道类型
     * radio:表示频率类型
     * @param context
     * @param busi_type
     */
    public ExPlayMenuDao(Context context,String busi_type){

        dbopHelper = new ExDBUtil(context);
        // The comparison is case-sensitive, so "TV" selects neither table.
        if("tv".equals(busi_type)){
            tableName="play_menu_info_tv";
        }else if("radio".equals(busi_type)){
            tableName="play_menu_info_radio";
        }
    }

    /**
     * 添加一个节目单信息
     * @param exPlayMenu
     */
    public void addExPlayMenu(ExPlayMenu exPlayMenu){
        // Opens a writable handle for this single insert and closes it at the end;
        // addExPlayMenuList shares one handle and one transaction across many rows instead.
        SQLiteDatabase db = dbopHelper.getWritableDatabase();
        String sql = "insert into "+tableName+" " +
                "(busi_type,busi_id,chnid,chnName,pgmid,name,date,time,presenters,url,downable,downurl,playDate,timeable,playid)" +
                " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        // Arguments follow the column list order exactly; playDate is bound as the text of
        // getTime() so the range queries and cursor2ExPlayMenu can read it back, and a null
        // playDate makes getTime() throw before the insert runs.
        db.execSQL(sql,new Object[]{exPlayMenu.getBusi_type(),exPlayMenu.getBusi_id(),exPlayMenu.getChnid(),exPlayMenu.getChnName(),exPlayMenu.getPgmid()
        ,exPlayMenu.getName(),exPlayMenu.getDate(),exPlayMenu.getTime(),exPlayMenu.getPresenters(),exPlayMenu.getUrl(),exPlayMenu.getDownable()
        ,exPlayMenu.getDownurl(),String.valueOf(exPlayMenu.getPlayDate().getTime()),exPlayMenu.getTimeable(),exPlayMenu.getPlay_id()});
        db.close();
    }

    /**
     * 添加节目单的信息集合
     * @param exPlayMenues
     */
    public void addExPlayMenuList(List<ExPlayMenu> exPlayMenues){
        SQLiteDatabase db = dbopHelper.getWritableDatabase();
        String sql = "insert into "+tableName+" " +
                "(busi_type,busi_id,chnid,chnName,pgmid,name,date,time,presenters,url,downable,downurl,playDate,timeable,playid)" +
                " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        // All inserts share one transaction so they are committed together, each using the same
        // fifteen-value binding as addExPlayMenu.
        db.beginTransaction();
        for (ExPlayMenu exPlayMenu:exPlayMenues) {
            db.execSQL(sql,new Object[]{exPlayMenu.getBusi_type(),exPlayMenu.getBusi_id(),exPlayMenu.getChnid(),exPlayMenu.getChnName(),exPlayMenu.getPgmid()
                    ,exPlayMenu.getName(),exPlayMenu.getDate(),exPlayMenu.getTime(),exPlayMenu.getPresenters(),exPlayMenu.getUrl(),exPlayMenu.getDownable()
                    ,exPlayMenu.getDownurl(),String.valueOf(exPlayMenu.getPlayDate().getTime()),exPlayMenu.getTimeable(),exPlayMenu.getPlay_id()});
        }
        // An empty list reaches this line with no inserts, committing an empty transaction and
        // leaving the table unchanged.
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * 删除所有的节目单信息数据
     *
     */
    public void deleteExPlayMenuALL(){
        SQLiteDatabase db = dbopHelper.getWritableDatabase();
        String sql = "delete from "+tableName;
        // Clears every row of the selected table only; the other business type's table is
        // untouched.
        db.execSQL(sql,new Object[]{});
        db.close();
    }

    /**
     * 根据数据库id删除节目单信息
     * @param id
     */
    public void deleteExPlayMenuById(long id){
        SQLiteDatabase db = dbopHelper.getWritableDatabase();
        String sql = "delete from "+tableName+" where _id=? ";
        // Matches the row's _id, the same key getExPlayMenuById queries and cursor2ExPlayMenu
        // copies into the bean's id.
        db.execSQL(sql,new Object[]{id});
        db.close();
    }

    /**
     * 根据播放时间删除日期之前的信息
     * @param playDate
     */
    public void deleteExPlayMenuByDate(Date playDate){
        SQLiteDatabase db = dbopHelper.getWritableDatabase();
        // The comparison is inclusive, so a row scheduled at exactly playDate is removed too.
        String sql = "delete from "+tableName+" where playDate<=? ";
        db.execSQL(sql,new Object[]{String.valueOf(playDate.getTime())});
        db.close();
    }

    /**
     * 根据业务id、业务类型和频道id删除节目单信息
     * @param busi_id
     * @param busi_type
     * @param chnid
     */
    public void deleteExPlayMenuById(String busi_id,String busi_type,String chnid){
        SQLiteDatabase db = dbopHelper.getWritableDatabase();
        // All three values must match; rows of the same channel under another busi_id or busi_type
        // stay.
        String sql = "delete from "+tableName+" where busi_id=? and busi_type=? and  chnid=? ";
        db.execSQL(sql,new Object[]{busi_id,busi_type,chnid});
        db.close();
    }

    /**
     * 根据id查询
     * @param id
     * @return
     */
    public ExPlayMenu getExPlayMenuById(String id){
        SQLiteDatabase db = dbopHelper.getReadableDatabase();
        String sql = "select * from "+tableName+" where _id=? ";
        // The id is bound as text; only the first matching row becomes a bean, and null is
        // returned when none matches.
        Cursor cursor = db.rawQuery(sql, new String[]{id});
        ExPlayMenu exPlayMenu=null;
        if(cursor.moveToNext()){
            exPlayMenu=cursor2ExPlayMenu(cursor);
        }
        cursor.close();
        db.close();
        return exPlayMenu;
    }

    /**
     * 根据频道id查询播放时间不晚于给定时间的最近一个节目,即当前播放的节目
     * @param data
     * @param chnid
     * @return
     */
    public ExPlayMenu getCurrentExPlayMenu(Date data,String chnid){
        ExPlayMenu exPlayMenu=null;
        SQLiteDatabase db = dbopHelper.getReadableDatabase();
        // Newest-first ordering with an inclusive upper bound makes the first row the programme
        // that started most recently at or before the given time. For example, with rows at 08:00,
        // 09:00 and 10:00, data at 09:30 returns the 09:00 row, while data at 07:59 finds nothing
        // and returns null.
        String  sql="select * from "+tableName+" where  playDate<=?  and chnid=? order by playDate desc ";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(data.getTime()),chnid});
        if(cursor.moveToNext()){
            exPlayMenu=cursor2ExPlayMenu(cursor);
        }
        cursor.close();
        db.close();
        return exPlayMenu;
    }
    /**
     * 通过频道id和programId来查询一个节目
     * @param chnid
     * @return
     */
    public ExPlayMenu getExPlayMenuByChnidAndPgmid(String chnid,String pgmid){
        SQLiteDatabase db = dbopHelper.getReadableDatabase();
        // If several rows share chnid and pgmid, only the first one the cursor yields is returned,
        // since the query sets no order.
        String sql = "select * from "+tableName+" where chnid=? and pgmid=?";
        Cursor cursor = db.rawQuery(sql, new String[]{chnid,pgmid});
        ExPlayMenu exPlayMenu=null;
        if(cursor.moveToNext()){
            exPlayMenu=cursor2ExPlayMenu(cursor);
        }
        cursor.close();
        db.close();
        return exPlayMenu;
    }

    /**
     * 按日期和节目id更新节目单集合信息
     * @param exPlayMenus
     */
    public void updateAllExPlayMenuById(List<ExPlayMenu> exPlayMenus){
        SQLiteDatabase db = dbopHelper.getWritableDatabase();
        // Rows are located by their stored date and pgmid, and those two columns are written back
        // with the same values, so the match key does not change. An element with no matching row
        // changes nothing and is not inserted; several matching rows all receive the same values.
        String sql = "update "+tableName+" set  busi_type=?,busi_id=?,chnid=?,chnName=?,pgmid=?,name=?,date=?,time=?,presenters=?,url=?,downable=?,downurl=?,playDate=?,timeable=?,playid=?" +
                " where date=? and  pgmid=?";
        db.beginTransaction();
        for (ExPlayMenu exPlayMenu:exPlayMenus) {
            db.execSQL(sql,new Object[]{exPlayMenu.getBusi_type(),exPlayMenu.getBusi_id(),exPlayMenu.getChnid(),exPlayMenu.getChnName(),exPlayMenu.getPgmid()
                    ,exPlayMenu.getName(),exPlayMenu.getDate(),exPlayMenu.getTime(),exPlayMenu.getPresenters(),exPlayMenu.getUrl(),exPlayMenu.getDownable()
                    ,exPlayMenu.getDownurl(),String.valueOf(exPlayMenu.getPlayDate().getTime()),exPlayMenu.getTimeable(),exPlayMenu.getPlay_id(),exPlayMenu.getDate(),exPlayMenu.getPgmid()});
        }
        // Commits every update of the batch together.
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();

    }

    /**
     * 根据频道或频率id查询节目单
     * @param chnid
     */
    public List<ExPlayMenu> getExPlayMenus(String chnid){
        List<ExPlayMenu> exPlayMenus=new ArrayList<ExPlayMenu>();
        SQLiteDatabase db = dbopHelper.getReadableDatabase();
        // No ordering is requested, so the list follows whatever order SQLite returns; an unknown
        // chnid yields an empty list rather than null.
        String sql = "select * from "+tableName+" where chnid=?";
        Cursor cursor = db.rawQuery(sql, new String[]{chnid});
        while (cursor.moveToNext()) {
            ExPlayMenu exPlayMenu=cursor2ExPlayMenu(cursor);
            exPlayMenus.add(exPlayMenu);
        }
        cursor.close();
        db.close();
        return exPlayMenus;
    }

    /**
     * 根据播放日期和频道Id查询播放信息
     */
    public List<ExPlayMenu> getExPlayMenusByDates(String  date, String chnid){
        List<ExPlayMenu> exPlayMenus=new ArrayList<ExPlayMenu>();
        SQLiteDatabase db = dbopHelper.getReadableDatabase();
        // Matches the text date column exactly, not the millisecond playDate, so the caller's
        // string must be in the same form the rows were stored with.
        String sql = "select * from "+tableName+" where date=? and chnid=?";
        Cursor cursor = db.rawQuery(sql, new String[]{date,chnid});
        while (cursor.moveToNext()) {
            ExPlayMenu exPlayMenu=cursor2ExPlayMenu(cursor);
            exPlayMenus.add(exPlayMenu);
        }
        cursor.close();
        db.close();
        return exPlayMenus;
    }
    /**
     * 获得播放时间的下一个节目
     * @param date
     * @param chnid
     * @return
     */
    public ExPlayMenu getExPlayMenusByNext(Date date,String chnid){
        ExPlayMenu exPlayMenu=null;
        SQLiteDatabase db = dbopHelper.getReadableDatabase();
        // Strict greater-than with ascending order gives the earliest programme starting after the
        // given time. With rows at 08:00, 09:00 and 10:00 and date at 09:00, the result is the
        // 10:00 row.
        String sql = "select * from "+tableName+" where playDate>? and chnid=? order by playDate asc";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(date.getTime()),chnid});
        if(cursor.moveToNext()){
            exPlayMenu=cursor2ExPlayMenu(cursor);
        }
        cursor.close();
        db.close();
        return exPlayMenu;
    }
    /**
     * 获得播放时间的上一个节目
     * @param date
     * @param chnid
     * @return
     */
    public ExPlayMenu getExPlayMenusByLast(Date date,String chnid){
        ExPlayMenu exPlayMenu=null;
        SQLiteDatabase db = dbopHelper.getReadableDatabase();
        // Strict less-than with descending order gives the latest programme starting before the
        // given time. At exactly 09:00 it returns the 08:00 row, whereas getCurrentExPlayMenu
        // returns the 09:00 row.
        String sql = "select * from "+tableName+" where playDate<? and chnid=? order by playDate desc";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(date.getTime()),chnid});
        if(cursor.moveToNext()){
            exPlayMenu=cursor2ExPlayMenu(cursor);
        }
        cursor.close();
        db.close();
        return exPlayMenu;
    }
    /**
     * 将游标中的数据转换成一个对象exPlayMenu
     */
    private ExPlayMenu cursor2ExPlayMenu(Cursor cursor){
        ExPlayMenu exPlayMenu=new ExPlayMenu();
        // Columns are looked up by name, so the order of select * does not matter; _id is read as
        // an int.
        exPlayMenu.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        exPlayMenu.setPlay_id(cursor.getString(cursor.getColumnIndex("playid")));
        exPlayMenu.setBusi_type(cursor.getString(cursor.getColumnIndex("busi_type")));
        exPlayMenu.setBusi_id(cursor.getString(cursor.getColumnIndex("busi_id")));
        exPlayMenu.setChnid(cursor.getString(cursor.getColumnIndex("chnid")));
        exPlayMenu.setChnName(cursor.getString(cursor.getColumnIndex("chnName")));
        exPlayMenu.setPgmid(cursor.getString(cursor.getColumnIndex("pgmid")));
        exPlayMenu.setName(cursor.getString(cursor.getColumnIndex("name")));
        exPlayMenu.setDate(cursor.getString(cursor.getColumnIndex("date")));
        exPlayMenu.setTime(cursor.getString(cursor.getColumnIndex("time")));
        exPlayMenu.setPresenters(cursor.getString(cursor.getColumnIndex("presenters")));
        exPlayMenu.setUrl(cursor.getString(cursor.getColumnIndex("url")));
        exPlayMenu.setDownable(cursor.getString(cursor.getColumnIndex("downable")));
        exPlayMenu.setDownurl(cursor.getString(cursor.getColumnIndex("downurl")));
        // Rebuilds the Date from the millisecond text written by the insert methods; a null or
        // non-numeric value makes Long.valueOf throw.
        exPlayMenu.setPlayDate(new Date(Long.valueOf(cursor.getString(cursor.getColumnIndex("playDate")))));
        exPlayMenu.setTimeable(cursor.getString(cursor.getColumnIndex("timeable")));
        return exPlayMenu;
    }



}
