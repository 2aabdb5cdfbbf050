/*
 * Builds a tab strip over a ViewPager of day-by-day program lists for one channel. By default
 * there are four pages, for two days ago, yesterday, today and tomorrow, and the pager opens on
 * today. `basePrograms` is the adapter's own backing list, so each change to it is followed by
 * notifying both the pager adapter and the tab strip. Swiping to the first page, or clicking the
 * tab at size-4, switches to history mode. History mode holds only past days; btnLeft prepends
 * five older days and btnNear restores the default four pages.
 */
package com.teltezo.gytv.view.program;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltezo.gytv.R;
import com.teltezo.gytv.bean.ExChannel;
import com.teltezo.gytv.bean.ExDate;
import com.teltezo.gytv.util.ExTools;
import com.teltezo.gytv.view.tab.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ExProgramUtil implements PagerSlidingTabStrip.ExProgramTabInterce {

	private View view;
	private LayoutInflater inflater;
	/**
	 * Order matters: the titles, the start page and the history trigger are all worked out from
	 * positions counted back from the end of this list.
	 */
	private  List<ExBaseProgram>  basePrograms = new ArrayList<ExBaseProgram>();
	private Context  context;
	private ExChannel channel;
	private  MyPagerAdapter myPagerAdapter;
	private  ViewPager  mViewPager  ;
	private  PagerSlidingTabStrip mPagerSlidingTabStrip ;
	  /**
	   * While true, tabs show the plain date names and selecting page 0 no longer switches to
	   * history.
	   */
	  boolean  boolEnterHistory=false;  //是否进入了历史列表


    private  String  pageType;
	public ExProgramUtil(Context context,ExChannel channel ,String pageType){
	 this.context =context;
	 inflater =LayoutInflater.from(context);
	 this.channel =channel;
	 this.pageType=pageType;
	 // init has to run first because initViewPage reads the page count to pick the start page.
	 init();
	 initView();
	}
	
	private void init(){
		// Day offsets are relative to now. With the four pages here, size-2 is index 2 (today),
		// and index 0, the day two days back, is the one that triggers history.
		basePrograms.add(new ExPlayListView(context, channel,ExTools.getExDate(new Date(),-2),pageType));
		basePrograms.add(new ExPlayListView(context, channel,ExTools.getExDate(new Date(),-1),pageType));
		basePrograms.add(new  ExProgramCurrentListView(context,channel,ExTools.getExDate(new Date(), 0),pageType));
		basePrograms.add(new  ExProgramNextListView(context,channel ,ExTools.getExDate(new Date(), 1),pageType));


	}
	

	private void  initView(){
	   view = inflater.inflate( R.layout.ex_layout_program, null);
	   mPagerSlidingTabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
	   mViewPager = (ViewPager) view.findViewById(R.id.pager);
	   initViewPage();
	   mPagerSlidingTabStrip.setViewPager(mViewPager);
	   mPagerSlidingTabStrip.setTabInterce(this);
	   mPagerSlidingTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int pos) {
			// In default mode, landing on page 0 replaces the pages with the history list.
			if(!boolEnterHistory){
				if(pos==0){
					changeToHistory();
				}
			}
			
		}
	});
	  initTabsValue(mPagerSlidingTabStrip);
	   
	   view.findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Page growth is capped at 30; once the cap is reached the button hides itself and
			// ignores the click.
			if(basePrograms.size()>=30){
				view.findViewById(R.id.btnLeft).setVisibility(View.GONE);
				return;
			}
			 // New pages use the five dates that getLastDateToDate returns for the current first
			 // page's date. They are inserted at the front in the returned order, so existing
			 // pages shift right.
			 if(basePrograms.get(0) instanceof ExPlayListView ){
				 boolEnterHistory=true;
				 ExPlayListView playListView=(ExPlayListView)basePrograms.get(0);
				 ArrayList<ExDate> list=ExTools.getLastDateToDate(5,playListView.getExDate().getDate());
				 for (int i = 0; i < list.size(); i++) {
					 basePrograms.add(i,
								new  ExPlayListView(context,
										channel, list.get(i),pageType));
				}
				 
				 myPagerAdapter.notifyDataSetChanged();
				 mPagerSlidingTabStrip.notifyDataSetChanged();
			}

			
		}
	});
	   
	   view.findViewById(R.id.btnNear).setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Empties the list and rebuilds it with fresh page objects, then selects index 2
			// (size-2), which is today.
			basePrograms.removeAll(basePrograms);
			init();
			boolEnterHistory=false;
			myPagerAdapter.notifyDataSetChanged();
			mPagerSlidingTabStrip.notifyDataSetChanged();
			mViewPager.setCurrentItem(basePrograms.size()-2);
			view.findViewById(R.id.btnNear).setVisibility(View.GONE);
			view.findViewById(R.id.btnLeft).setVisibility(View.GONE);

		}
	});
	}

	private void initTabsValue(PagerSlidingTabStrip pagerSlidingTabStrip) {
		mPagerSlidingTabStrip.setShouldExpand(true);
		mPagerSlidingTabStrip.setDividerColor(0x00000000);
		mPagerSlidingTabStrip.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                context.getResources().getDisplayMetrics()));
		mPagerSlidingTabStrip.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,4,
				context.getResources().getDisplayMetrics()));
		mPagerSlidingTabStrip.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
				context.getResources().getDisplayMetrics()));
		Bitmap bitmap =  BitmapFactory.decodeResource(context.getResources(), R.drawable.ex_ico_show );  
		mPagerSlidingTabStrip.setIndicatorBitMapResource(bitmap);
		mPagerSlidingTabStrip.setSelectedTextColor(context.getResources().getColor(R.color.ex_text_red));
		mPagerSlidingTabStrip.setTextColor(context.getResources().getColor(R.color.ex_text_black2));
		mPagerSlidingTabStrip.setTabBackground(0x00000000);
	}

	private void  initViewPage(){
		 myPagerAdapter =new MyPagerAdapter(basePrograms);
		 mViewPager.setAdapter(myPagerAdapter);
		 // The limit of 40 is above the 30-page cap, so pages stay attached once created instead
		 // of being destroyed while swiping.
		 mViewPager.setOffscreenPageLimit(40);
		 mViewPager.setCurrentItem(basePrograms.size()-2);

	}

	
	
	/**
	 * Refreshes each page's own adapter first. Because getItemPosition returns POSITION_NONE,
	 * notifying the pager then recreates every page and calls its loadData again.
	 */
	public  void notifyDataSetChanged(){
		for(ExBaseProgram  baseProgram  :    basePrograms ){
			 if(baseProgram instanceof ExPlayListView  ){
				 ExPlayListView  exPlayListView=(ExPlayListView)baseProgram;
				  exPlayListView.updateAdapter();
				  continue;
			}
			 if(baseProgram instanceof ExProgramCurrentListView  ){
				 ExProgramCurrentListView  currentListView=(ExProgramCurrentListView)baseProgram;
				 currentListView.updateAdapter();
				  continue;
			}
			
			 if(baseProgram instanceof ExProgramNextListView  ){
				 ExProgramNextListView  programNextListView=(ExProgramNextListView)baseProgram;
				 programNextListView.updateAdapter();
			}
			
		}
		System.out.println("节目列表更新");
		myPagerAdapter.notifyDataSetChanged();
		System.out.println("myPagerAdapter更新");	
	}
	 
	
	public View   getView(){
		return  view ;
		
	}  
	
	/**
	 * The list refresh runs first, and only current-day pages are then asked to find the live
	 * program.
	 */
	public void  findLive(){
		notifyDataSetChanged();
		 for(ExBaseProgram  baseProgram  :    basePrograms ){
			  if(baseProgram instanceof ExProgramCurrentListView  ){
				  ExProgramCurrentListView  currentListView=(ExProgramCurrentListView)baseProgram;
				 currentListView.findLive();
			}
		}
		
	}


	@Override
	public void onClickItem(int postion) {
		if (!boolEnterHistory) {
			// With the default four pages, size-4 is index 0, so a tab click on the oldest day
			// enters history.
			if (postion == (basePrograms.size() - 4)) {
				changeToHistory();
			} else {
				boolEnterHistory = false;
			}
		}
	}

	private void  changeToHistory(){
		boolEnterHistory=true;
		basePrograms.removeAll(basePrograms);
		// History shows the dates from this call minus yesterday, and the last of them is
		// selected.
		ArrayList<ExDate> list=ExTools.getLastDateToDate(6,null);
		list.remove(ExTools.getExDate(new Date(),-1));
        for (int i = 0; i < list.size(); i++) {
     		 basePrograms.add(i,new  ExPlayListView(context, channel,list.get(i),pageType));
		}
		myPagerAdapter.notifyDataSetChanged();
		mPagerSlidingTabStrip.notifyDataSetChanged();
		mViewPager.setCurrentItem(basePrograms.size()-1);
		view.findViewById(R.id.btnNear).setVisibility(View.VISIBLE);
		view.findViewById(R.id.btnLeft).setVisibility(View.VISIBLE);
	}

  /**
   * The inner class reads the outer context and boolEnterHistory, so titles change as soon as the
   * mode flips.
   */
  public  class  MyPagerAdapter  extends PagerAdapter{

	  private  LayoutInflater inflater=LayoutInflater.from(context);
	  private  List<ExBaseProgram> list;

	  public MyPagerAdapter(List<ExBaseProgram>   list){
		  // The adapter keeps the very list that basePrograms names, so the outer class's inserts
		  // and clears take effect on the next notify.
		  this.list=list;
	   }
	  
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view==(View)object;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		
		ExBaseProgram baseProgram=list.get(position);
		String  title="";
		 if(baseProgram instanceof ExPlayListView  ){
			 ExPlayListView   exPlayListView =(ExPlayListView) baseProgram;
			  title=exPlayListView.getExDate().getName();
			
		 }else if(baseProgram instanceof ExProgramCurrentListView){
			 ExProgramCurrentListView currentListView=(ExProgramCurrentListView) baseProgram;
			  title=currentListView.getExDate().getName();
			
		 }else  if(baseProgram instanceof ExProgramNextListView ){
			 ExProgramNextListView programNextListView=(ExProgramNextListView) baseProgram;
			 title=programNextListView.getExDate().getName();
		 }
		// In default mode the last four positions get fixed labels; with four pages, indexes 0 to
		// 3 read earlier, yesterday, today and tomorrow. In history mode each tab keeps its date
		// name.
		if(!boolEnterHistory){
			 if(position==list.size()-4){
				 title="更早";
			 }else if(position==list.size()-3){
				 title="昨天";
		     }else if(position==list.size()-2){
				 title="今天";
			 }else if(position==list.size()-1){
				 title="明天";
			 }
		}
		return  title;
	}
	
	
	
	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager drop and rebuild every page on each notify, which is
		// needed because pages are inserted at the front and the list is also replaced outright.
		return POSITION_NONE;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);
		System.out.println("destroyItem===");
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		System.out.println("instantiateItem="+position);
		View view=null;
		ExBaseProgram baseProgram=list.get(position);
		 // Each page loads its data just before its view is added, so every page that is rebuilt
		 // runs loadData again.
		 if(baseProgram instanceof ExPlayListView  ){
			 ExPlayListView   exPlayListView =(ExPlayListView) baseProgram;
			 exPlayListView.loadData();
			 container.addView(exPlayListView.getView());
			 view =  exPlayListView.getView();
			
		 }else if(baseProgram instanceof ExProgramCurrentListView){
			 ExProgramCurrentListView currentListView=(ExProgramCurrentListView) baseProgram;
			 currentListView.loadData();
			 container.addView( currentListView.getView());
			 view =  currentListView.getView();

		 }else  if(baseProgram instanceof ExProgramNextListView ){
			 ExProgramNextListView programNextListView=(ExProgramNextListView) baseProgram;
			 programNextListView.loadData();
			 container.addView(programNextListView.getView());
			 view =  programNextListView.getView();

		 }
		return  view;
	}

	   
   }


	

}
