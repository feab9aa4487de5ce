/*
 * Shows a menu of ways to browse exhibitors and opens ExhibitorListActivity for the chosen one.
 * The menu starts with fixed entries: all companies, then featured exhibitors if configured, then
 * favorites unless exhibits are hidden. After these, each category type adds a separator row
 * followed by its categories. Every row is a BaseModel whose bmSection code drives both the click
 * routing and the icon. The list is built once, on the first onResume, into datas, which the
 * activity and the adapter both read by position.
 */
package com.solnovik.confpal.c.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solnovik.confpal.c.ConfForApp;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.MyBaseAdapter;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.BaseModel;
import com.solnovik.confpal.c.model.Category;
import com.solnovik.confpal.c.model.CategoryType;
import com.solnovik.confpal.c.util.I18nUtil;

import java.util.ArrayList;
import java.util.List;

public class ExhibitorGroupActivity extends BaseActivity {

	public final static String LOG_PREFIX_CONFPAL = "ExhibitorGroupActivity";

	private ListView exhibitorGroupView = null;

	private ExhibitorGroupLVAdapter adapter = null;

	/**
	 * The adapter reads rows from this same list through the enclosing instance, so positions in
	 * clicks and in views always match.
	 */
	List<BaseModel> datas = new ArrayList<BaseModel>();

	/**
	 * Section codes stored in BaseModel.bmSection. Rows with any other section, such as
	 * separators, cannot be clicked through.
	 */
	public static final int BMSECTION_ALL_COMPANIES = 100;

	public static final int BMSECTION_FAVORITIES_EXHIBITORS = 101;

	public static final int BMSECTION_EXHIBITOR_CATEGORY = 102;
	
	public static final int BMSECTION_FEATURED_EXHIBITORS = 103;
	
	private List<CategoryType> categoryTypes;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Setup continues only when initialize returns true, and otherwise the list gets no click
		// listener.
		boolean ret = super.initialize(savedInstanceState, R.layout.exhibitor_group, R.string.title_home);

		if (ret) {
        
			String name = I18nUtil.getStr(this, R.string.txt_Exibitors);
			
			// exhibits may be called differently by config
			String exhibitsCalled = Configuration.findStringConfigByKey("exhibitsCalled");
			if (exhibitsCalled != null) {
				name = exhibitsCalled;
			}
			
			// Title precedence: the localized default, then the "exhibitsCalled" config, then
			// paramTitle when paramForMy is 1.
			if( (paramForMy == 1) && (paramTitle!=null) ) {
				
				name = paramTitle;
				
			}

			titleView.setText(name);

			exhibitorGroupView = (ListView) findViewById(R.id.exhibitorGroupView);

			AdapterView.OnItemClickListener mLeftListOnItemClick = new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {

					onClickItem(arg2);
				}
			};

			exhibitorGroupView.setOnItemClickListener(mLeftListOnItemClick);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		display();
	}
	
	private void display() {
		
		// The empty check keeps later onResume calls from adding the rows again or replacing the
		// adapter.
		if (datas.size() == 0) {
			
			String allCompaniesCalled = Configuration.findStringConfigByKey("allCompaniesLabel");
			if (allCompaniesCalled == null) {
				allCompaniesCalled = I18nUtil.getStr(this, R.string.txt_Exibitors);
			}
			BaseModel baseModel = new BaseModel();
			baseModel.setBmSection(BMSECTION_ALL_COMPANIES);
			baseModel.setBmText(allCompaniesCalled);
			datas.add(baseModel);
			
			// featured exhibitors:
			if (Configuration.findBoolConfigByKey("featuredExhibitors")) {
				baseModel = new BaseModel();
				baseModel.setBmSection(BMSECTION_FEATURED_EXHIBITORS);
				baseModel.setBmText(I18nUtil.getStr(this, R.string.txt_FeaturedExhibitors));
				datas.add(baseModel);
			}
			
			if (!ConfForApp.hideExhibitsTab) {
				baseModel = new BaseModel();
				baseModel.setBmSection(BMSECTION_FAVORITIES_EXHIBITORS);
				baseModel.setBmText(I18nUtil.getStr(this, R.string.txt_MyFavorites));
				datas.add(baseModel);
			}

			// add category here...
			categoryTypes = Configuration.loadCategoryTypes(this, 2);
			
			if (categoryTypes.size() > 0) {
				for (int i = 0; i < categoryTypes.size(); i++) {
					
					// Each type's rows come after its own separator. A category row keeps the
					// category id in bmId, and onClickItem sends that id on.
					baseModel = BaseModel.getSeperator(categoryTypes.get(i).getName());
					datas.add(baseModel);
					
					List<Category> categories = Configuration.loadCategoriesByType(categoryTypes.get(i).getValue());
					for (int j = 0; j < categories.size(); j++) {
						baseModel = new BaseModel();
						baseModel.setBmText(categories.get(j).getDname());
						baseModel.setBmSection(BMSECTION_EXHIBITOR_CATEGORY);
						baseModel.setBmId(categories.get(j).getId());
						datas.add(baseModel);
					}
				}
			}

			adapter = new ExhibitorGroupLVAdapter(this, datas);
			exhibitorGroupView.setAdapter(adapter);
		}
	}

	/**
	 * Every row sends its title, paramForMy 0 and bmId as "category". Only the section's "group"
	 * code differs between rows.
	 */
	private void onClickItem(int position) {

		final BaseModel data = datas.get(position);
		
		Intent intent = new Intent();
		intent.putExtra("title", data.getBmText());
		intent.putExtra("paramForMy", 0);
		intent.putExtra("category", data.getBmId());
		Class cls = null;
		
		switch (data.getBmSection()) {

		case BMSECTION_FAVORITIES_EXHIBITORS:
			cls = ExhibitorListActivity.class;
			intent.putExtra("group", Constants.I_EXHIBITOR_GROUP_FAVORITES);
			break;
			
		case BMSECTION_FEATURED_EXHIBITORS:
			cls = ExhibitorListActivity.class;
			intent.putExtra("group", Constants.I_EXHIBITOR_FEATURED);
			break;
			
		case BMSECTION_ALL_COMPANIES:
			cls = ExhibitorListActivity.class;
			intent.putExtra("group", Constants.I_EXHIBITOR_GROUP_ALL);
			break;

		case BMSECTION_EXHIBITOR_CATEGORY:
			cls = ExhibitorListActivity.class;
			intent.putExtra("group", Constants.I_EXHIBITOR_GROUP_CATEGORY);
			break;

		// Separator rows, or any unknown section, return here without logging or starting
		// anything.
		default:
			return;
		}
		
		Configuration.logAction("exhibitors", "0", data.getBmText(), getDeviceInfo());

		intent.setClass(this, cls);
		startActivity(intent);
	}

	public class ExhibitorGroupLVAdapter extends MyBaseAdapter {

		public ExhibitorGroupLVAdapter(Context ctx, List<BaseModel> datas) {
			// The row count is fixed from the list's size when the adapter is built. This holds
			// because display fills datas completely before creating the adapter.
			super(ctx, datas.size(), "MyT");
			setUseCachedView(false);
		}

		@SuppressLint("InflateParams")
		protected View buildView(int position) {
			View itemView = inflater.inflate(R.layout.listview_item_withpic,
					null);

			return itemView;
		}

		protected void customView(View vSrc, int position) {
			// nothing to customize
		}

		protected void fillDataToView(View v, int position) {
			BaseModel data = datas.get(position);

			TextView tv = (TextView) v.findViewById(R.id.homeNameTV);
			tv.setText(data.getBmText());

			ImageView iv = (ImageView) v.findViewById(R.id.listItemLeftIV);
			// Fixed entries get their own icon, while category rows and unknown sections hide it.
			// A separator with empty text collapses to a 20-pixel dark-gray bar. A separator with
			// a type name keeps its text on the same gray background.
			switch (data.getBmSection()) {
			
			case BMSECTION_EXHIBITOR_CATEGORY:
				iv.setVisibility(View.GONE);
				break;
				
			case BMSECTION_FEATURED_EXHIBITORS:
				iv.setImageResource(R.drawable.trophy);
				break;
			
			case BMSECTION_FAVORITIES_EXHIBITORS:
				iv.setImageResource(R.drawable.star);
				break;

			case BMSECTION_ALL_COMPANIES:
				iv.setImageResource(R.drawable.exhibits);
				break;

			case Constants.TYPE_SEPERATOR_BMSECTION:
				// separator row
				if ("".equals(data.getBmText())) {
					tv.setVisibility(View.GONE);
					iv.setVisibility(View.GONE);
					v.setMinimumHeight(20);
				} else {
					iv.setVisibility(View.GONE);
					tv.setMinHeight(20);
					v.setMinimumHeight(20);
				}
				v.setBackgroundColor(getResources().getColor(R.color.tsdarkgray));
				break;

			default:
				iv.setVisibility(View.GONE);
			}
		}
	}
}
