/*
 * Shows tomorrow's program list for one channel and lets the user reserve or cancel a program from
 * it. The constructor inflates the layout, binds an adapter to the shared `list` and installs the
 * item-click listener. `loadData` first reads the date's programs from the local program table. If
 * there are none, it fetches them on a pool thread and posts the parsed result to `handler`, which
 * fills `list` on the handler's thread. Tapping an item runs `programReserve` in the background,
 * and on success `handler` stores or deletes the appointment and its alarm.
 */
package com.teltezo.gytv.view.program;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltezo.gytv.R;
import com.teltezo.gytv.adapter.ExProgramAdapter;
import com.teltezo.gytv.bean.ExAlarm;
import com.teltezo.gytv.bean.ExChannel;
import com.teltezo.gytv.bean.ExDate;
import com.teltezo.gytv.bean.ExProgram;
import com.teltezo.gytv.db.ExAlarmDao;
import com.teltezo.gytv.db.ExAppointMentDao;
import com.teltezo.gytv.db.ExProgramDao;
import com.teltezo.gytv.net.ExDataParse;
import com.teltezo.gytv.net.ExWebUtil;
import com.teltezo.gytv.util.ExAlarmUtil;
import com.teltezo.gytv.util.ExAsyncPool;
import com.teltezo.gytv.util.ExMyException;
import com.teltezo.gytv.util.ExTools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class ExProgramNextListView extends ExBaseProgram {

	private  View view ;
	private   Context context  ;
	ExChannel channel;
    ExDate date;
    ExAppointMentDao appointMentDao;
	private ProgressBar progressBar;
	/**
	 * The same list instance is handed to the adapter in init, so every refresh clears and refills
	 * it in place; assigning a new list would leave the adapter showing the old one.
	 */
	ArrayList<ExProgram> list=new ArrayList<ExProgram>();
	private  String  pageType;
	private ListView  listview;
	ExProgramAdapter adapter;
	SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");
	private ExProgramDao programDao;

	public ExProgramNextListView(Context context,ExChannel channel ,ExDate date,String pageType){
		this.context=context;
		this.channel=channel;
		this.date=date;
		System.out.println("date="+date.getDate());
		this.pageType=pageType;
		programDao=new ExProgramDao(context, pageType);
		LayoutInflater inflater=LayoutInflater.from(context);
		view=inflater.inflate(R.layout.ex_layout_program_list, null);
		// init must run before action because action installs the click listener on the listview
		// that init looks up.
		init(view);
		action();
	}
	 
	 public View  getView(){
		return view;
	}
	 
	public  ExDate  getExDate(){
		return date;
	}
	
    public void updateAdapter(){
	   adapter.notifyDataSetChanged();
     }
	 
     public void loadData(){
    	if(programDao!=null){
        	System.out.println(" ExProgramNextListView  测试      channelId="+channel.getId());
    	// This local list shadows the field; it is only copied into the field, so the adapter
    	// never holds the DAO's list.
    	List<ExProgram> list= programDao.getExProgramToday(date.getDate(), channel.getId());
    	 if(list==null ||list.isEmpty()){
    		 // The network is hit only when the local table has nothing for this date and channel,
    		 // so a page loaded once is later served from the database.
    		 AsyGetTomorrowData();
    		System.out.println("明天请求数据");

    	}else{
    		this.list.clear();
    		this.list.addAll(list);
    		adapter.notifyDataSetChanged();	
    		System.out.println("明天数据库查询到");

    	}	
 	}
    }
    
	
	

	private void action(){
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tag of the status view, not its text, decides the direction: the reserve tag
				// sends value 1, the reserved tag sends value 0, and any other tag does nothing.
				// The label flips at once, before the server answers; a refusal only shows a toast
				// through code 182.
				TextView tv=(TextView) view.findViewById(R.id.tvStatus);
				String tag=(String) tv.getTag();
				if(tag.equals("预约")){
					programReserve(list.get(position),1);
					tv.setText("已预约");
					tv.setTag("已预约");
				}else if(tag.equals("已预约")){
					programReserve(list.get(position),0);
					tv.setText("预约");
					tv.setTag("预约");
				}
				
			}
			  });
	}
	
	private void  init(View view){
		appointMentDao=new ExAppointMentDao( context);
		listview=(ListView) view.findViewById(R.id.mListView);
		progressBar=(ProgressBar) view.findViewById(R.id.pbLoading);
		adapter=new ExProgramAdapter(context, list,handler,pageType);
		listview.setAdapter(adapter);
	}

	
	private void  AsyGetTomorrowData(){
		progressBar.setVisibility(View.VISIBLE);
		ExAsyncPool.getAsyncPool().addTask(new Runnable(){
			public void run(){
				// The message is obtained before the try, so the success path and the
				// ExMyException path both fill and send this one message.
				Message msg=handler.obtainMessage();
				try {
					String result=ExWebUtil.getInstance().getProgramList(channel.getId(), null);
					if(result!=null&&!result.equals("")){
						// Parsed programs are tagged with this page's date and the channel name.
						ArrayList<ExProgram> reslist=ExDataParse.instance(context).pasePgmList(result, date,channel.getName() );
						msg.what=ExProgramNextListView.PROGRAM_RESULT;
						msg.obj=reslist; 
						msg.sendToTarget();
					}else{
						handler.sendEmptyMessage(ExProgramNextListView.FAIL);
					}
				} catch (ExMyException e) {
					msg.what=ExProgramNextListView.SERVER_ERR;
					msg.obj=e.getMessage();
					msg.sendToTarget();
				}catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(ExProgramNextListView.FAIL); 
				}
			}	
		});
	}
	

	/**
	 * Message codes for handler; the reservation flow also uses the literal codes 364 and 182.
	 */
	private static final int PROGRAM_RESULT = 1;
	private static final int FAIL = 2;
	private static final int PLAYLIST_RESULT =3;
	private static final int SERVER_ERR = 4;

	
	
	/**
	 * A Handler built with no looper argument binds to the constructing thread's looper, so this
	 * view must be created on the UI thread for the list and toast updates to run there.
	 */
	private Handler handler=new Handler(){
		public void  handleMessage(Message msg){
			super.handleMessage(msg);
			// The progress bar is hidden for every message, reservation results included.
			progressBar.setVisibility(View.GONE);
			switch (msg.what) {
			case FAIL:
				try{
					ExTools.showToast(context, "获取失败");
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
		
			case SERVER_ERR: {
				String result=(String) msg.obj;
				ExTools.showToast(context, result);
				break;
			}
				
			case  PROGRAM_RESULT: {
				ArrayList<ExProgram> result=(ArrayList<ExProgram>) msg.obj;
				if(result==null ||result.equals("")){
					break;
				}else{
					list.clear();
					list.addAll(result);
					adapter.notifyDataSetChanged();				
					// Fetched programs are saved only if the table is still empty for this date,
					// so a second fetch for the same day adds no duplicate rows.
					List<ExProgram> todaylist = programDao.getExProgramToday(date.getDate(), channel.getId());
					if(todaylist.isEmpty()){
						programDao.addExPrograms(list); 
					}

				}
				break;
			}
			// arg1 carries the value sent to the server: 1 adds the appointment and schedules an
			// alarm, and any other value removes both.
			case  364:  //预约
			//根据返回value  value=1对应预约   value=0对应取消预约  
				ExProgram  program=(ExProgram) msg.obj;
				int value=msg.arg1;
				ExAlarmUtil alarmUtil = new ExAlarmUtil(context);
				if(value==1){
					if(program!=null){
						ExAlarm exAlarm=new ExAlarm();
						// Alarm type 0 is used for radio and 1 for tv; any other pageType leaves
						// the alarm's default type.
						if("radio".equals(pageType)){
							exAlarm.setAlarmType(0);
						}else if("tv".equals(pageType)){
							exAlarm.setAlarmType(1);
						}
						exAlarm.setCircle("0");
						exAlarm.setStatus(0);
						// The alarm row is inserted first so its id can be stored on the program
						// before the appointment row is saved, and the same id keys the scheduled
						// alarm.
						int _id= ExAlarmDao.getInstance(context).addAndGetId(exAlarm);
						program.setAlarm_id(_id);
						appointMentDao.addExProgram(program);
						exAlarm.set_id(_id);
						Calendar calendar;
						try {
							calendar = Calendar.getInstance();
							// The alarm fires at the program's play date. A failure here is only
							// printed, so the alarm and appointment rows remain.
							calendar.setTime(program.getPlayDate());
							alarmUtil.set( calendar.getTimeInMillis(),_id,exAlarm);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}else {

					if(program!=null){
						 appointMentDao.deleteExProgramById(program.getBusi_id(),
								 program.getBusi_type(),
								 program.getChnid());
						 // The stored alarm row is read only for a positive id, and the row is
						 // then cancelled and deleted by that id.
						 long alarmId = program.getAlarm_id();
						 ExAlarm exAlarm=null;
						 if(alarmId>0){
							 exAlarm = ExAlarmDao.getInstance(context).getById((int) alarmId);
						 }
						 alarmUtil.cancle( (int) alarmId,exAlarm);
						 ExAlarmDao.getInstance(context).delete(alarmId+"");
					}
					
				}
				
				break;
			case  182://预约失败提示
				String err_pro=(String) msg.obj;
				ExTools.showToast(context, err_pro);	
				break;	
				
				
			}
			
		}
		
	};

	private void programReserve(final ExProgram program,final int value){
		ExAsyncPool.getAsyncPool().addTask(new Runnable(){

			@Override
			public void run() {
				// The reply must be JSON whose err_code "0" means success. Any other reply,
				// including a non-JSON one, is only printed and sends no message, so no toast
				// appears.
				String ret = ExWebUtil.getInstance().programReserve(program.getBusi_type(), program.getBusi_id(), value);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(ret);
					String err_code=jsonObject.getString("err_code");
					if ("0".equals(err_code)) {
						Message msg=new Message();
						msg.what=364;
						msg.obj=program;
						msg.arg1=value;
						handler.sendMessage(msg);
					}else{
						String err_msg=jsonObject.getString("err_msg");
						Message msg=new Message();
						msg.what=182;
						msg.obj=err_msg;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
		});
	}
}
