/*
 * A ListView adapter that keeps its own list of RecomBaseData rows, where each row's type chooses
 * the BaseLayout subclass that draws it. The set methods build or rewrite rows from different
 * sources: recommendation rows, plain GeneralBaseData items, radio chapters and developments,
 * search results, and all-album groups. Most of them then call checkDivid and
 * notifyDataSetChanged. createView builds a layout once for each new view and stores it as the
 * view's tag; on reuse it only calls setData. showMoreLayout toggles mLastPosition to mark the
 * expanded chapter row, and the sticky header and section methods return fixed values.
 */
package cn.privilin.cloudfm.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import cn.soltetro.protocol.ContentGeneralBaseData;
import cn.soltetro.protocol.DjData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.InterfaceSearchAll;
import cn.soltetro.protocol.MoreData;
import cn.soltetro.protocol.RecomAdData;
import cn.soltetro.protocol.RecomBaseData;
import cn.soltetro.protocol.RecomSpaceData;
import cn.soltetro.protocol.RecomTitleData;
import cn.soltetro.protocol.RecomTitleData_Search;
import cn.soltetro.protocol.SearchAllHeaderData;
import cn.soltetro.protocol.SearchMoreData;
import cn.soltetro.stickylist.CustomStickyListHeadersAdapter;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.privilin.cloudfm.R;
import cn.privilin.cloudfm.layout.BaseLayout;
import cn.privilin.cloudfm.layout.LayoutAd2_1xN_1;
import cn.privilin.cloudfm.layout.LayoutAd2_1xN_2;
import cn.privilin.cloudfm.layout.LayoutAd2_1xN_3;
import cn.privilin.cloudfm.layout.LayoutAllChannel;
import cn.privilin.cloudfm.layout.LayoutAllTypeCell;
import cn.privilin.cloudfm.layout.LayoutCategoryCell;
import cn.privilin.cloudfm.layout.LayoutCategoryImage;
import cn.privilin.cloudfm.layout.LayoutCategoryLabel;
import cn.privilin.cloudfm.layout.LayoutChapter;
import cn.privilin.cloudfm.layout.LayoutNone;
import cn.privilin.cloudfm.layout.LayoutRecomm2x1_text;
import cn.privilin.cloudfm.layout.LayoutRecomm4x1_pic;
import cn.privilin.cloudfm.layout.LayoutRecomm4x1_text;
import cn.privilin.cloudfm.layout.LayoutRecommAd1;
import cn.privilin.cloudfm.layout.LayoutRecommAd3;
import cn.privilin.cloudfm.layout.LayoutRecommAd4;
import cn.privilin.cloudfm.layout.LayoutRecommAd5;
import cn.privilin.cloudfm.layout.LayoutRecommAdTitle;
import cn.privilin.cloudfm.layout.LayoutRecommDj;
import cn.privilin.cloudfm.layout.LayoutRecommDjAlbums;
import cn.privilin.cloudfm.layout.LayoutRecommDjChapters;
import cn.privilin.cloudfm.layout.LayoutRecommDjDevelopments;
import cn.privilin.cloudfm.layout.LayoutRecommLiveRoom;
import cn.privilin.cloudfm.layout.LayoutRecommSearchTitle;
import cn.privilin.cloudfm.layout.LayoutRecommTitle;
import cn.privilin.cloudfm.layout.LayoutRecommendMore;
import cn.privilin.cloudfm.layout.LayoutSearchMore;
import cn.privilin.cloudfm.layout.LayoutSpace;
import cn.privilin.cloudfm.layout.Layout_Radio_Detail;

import java.util.ArrayList;

/**
 * 
 * 内部只传递RecomBaseData类型数据（具体的json文件对应数据）
 * ArrayList<RecomBaseData>
 * ArrayList<RecomBaseData>(clone)
 * 
 */
public class CommonListAdapter extends BaseAdapter implements CustomStickyListHeadersAdapter, SectionIndexer{
	
	private Context mContext;
	LayoutInflater inflater;
	// 传进的数据列表
	private ArrayList<RecomBaseData> mList = new ArrayList<RecomBaseData>();
	/**
	 * -1 means no chapter row is expanded.
	 */
	public int mLastPosition = -1;
	private InterfaceSearchAll mSearchAll;
	
	public CommonListAdapter(Context ctx) {
		mContext = ctx;
		inflater = LayoutInflater.from(mContext);
	}
	
	/**
	 * 填入数据，以RecomBaseData列表形式
	 */
	@SuppressWarnings("unchecked")
	public void setRecomBaseDataList(ArrayList<RecomBaseData> list) {
		if (list != null) {
			// ArrayList.clone copies only the list, so the type rewrites below change the caller's
			// row objects as well.
			mList = (ArrayList<RecomBaseData>) list.clone();
			
			for (int i = 0; i < mList.size(); i++) {
				RecomBaseData data = mList.get(i);
				// type keeps the row's original type, so the later checks in this pass see the
				// type as it arrived, not as it was rewritten.
				int type = data.type;
				
				// The style decides between 6 and 7: styles 0, 12, 22 and 31 force 6, and every
				// other style forces 7. Example: type 6 with style 5 becomes 7.
				if (type == 6 || type == 7) {
					int style = data.getStyleType();
					if (style == 0 || style == 12 || 
							style == 22 ||
							style == 31) {
						if (data.type == 7) {
							data.type = 6;
						}
					} else {
						if (data.type == 6) {
							data.type = 7;
						}
					}
				}
				
				// 紧跟在标题之后的9、10类型，改为12、11
				if (type == 10 || type == 9) {
					// The check reads the previous row's current type. Example: a title (1)
					// followed by two 9s gives 1, 12, 9, because the third row's predecessor is
					// now 12.
					if (i > 0) {
						RecomBaseData prev = mList.get(i - 1);
						if (prev.type == 1 || prev.type == 4) {
							if (type == 9) {
								data.type = 12;
							} else {
								data.type = 11;
							}
						}
					}
				}
				
				// A RecomTitleData that directly precedes a 6, 7, 19 or 13 row gets under_line
				// set.
				if (type == 6 || type == 7 || type == 19 || type == 13) {
					if (i > 0) {
						RecomBaseData prev = mList.get(i - 1);
						if (prev instanceof RecomTitleData) {
							RecomTitleData rtd = (RecomTitleData) prev;
							rtd.under_line = true;
						}
					}
				}
				
				if (data instanceof RecomAdData) {
					RecomAdData rad = (RecomAdData) data;
					rad.initContentTypes(); // 整理内嵌数据包的数据结构，类型等信息
				}
			}
			
			checkDivid();
			
			notifyDataSetChanged();
		}
	}
	
	/**
	 * 填入数据，以GeneralBaseData列表形式
	 */
	public void setGeneralBaseDataList(ArrayList<GeneralBaseData> list, int type) {
		if (list != null) {
			if (mList == null) {
				mList = new ArrayList<RecomBaseData>();
			} else {
				mList.clear();
			}
			
			ContentGeneralBaseData cbd = null;
			RecomAdData rad = null;
			int ic = 1;
			if (list.size() > 0) {
				GeneralBaseData d = list.get(0);
				if (d.type == 1) { // 全部为类型1时，每行两项
					ic = 2;
					for (GeneralBaseData gbd : list) {
						if (gbd.type != 1) {
							ic = 1;
							break;
						}
					}
				}
			}
			for (int i = 0; i < list.size(); i++) {
				if (i % ic == 0) {
					rad = new RecomAdData();
					mList.add(rad);
				}
				cbd = new ContentGeneralBaseData();
				cbd.data = list.get(i);
				rad.contentList.add(cbd);
				rad.hasArr = cbd.data.hasRank;
				if (ic == 2) {
					rad.type = 14;
				} else if (type > 0){
					rad.type = type;
				} else {
					rad.type = rad.getLayoutType(cbd.data.getStyleType());
				}
			}

			checkDivid();
			
			notifyDataSetChanged();
		}
	}
	
	/**
	 * 填入电台列表数据，电台下方的的节目
	 */
	public void setDjChaptersList(ArrayList<GeneralBaseData> list) {
		if (list != null) {
			if (mList != null) {
				mList.clear();
			} else {
				mList = new ArrayList<RecomBaseData>();
			}
			
			RecomAdData rad = null;
			ContentGeneralBaseData cbd = null;
			
			if (list.size() > 0) {
				for (GeneralBaseData d : list) {
					if (d instanceof MoreData) {
						SearchMoreData cmd = new SearchMoreData();
						cmd.title = "";
						cmd.setSearchMoreOnClick(mSearchAll);
						mList.add(cmd);
					} else {
						rad = new RecomAdData();
						mList.add(rad);
						cbd = new ContentGeneralBaseData();
						cbd.data = d;
						rad.contentList.add(cbd);
						rad.type = 32;
					}
				}
			}
		}
	}
	
	/**
	 * 填入电台列表数据，电台下方的电台动态
	 */
	public void setDjDevelopmentsList(ArrayList<GeneralBaseData> list, boolean hasNext) {
		if (list != null) {
			if (mList != null) {
				mList.clear();
			} else {
				mList = new ArrayList<RecomBaseData>();
			}
			
			RecomAdData rad = null;
			ContentGeneralBaseData cbd = null;
			RecomSpaceData rsd = null;
			
			if (list.size() > 0) {
				for (GeneralBaseData d : list) {
					// mList was just cleared, so only the first item gets no spacer in front.
					// Example: three items with hasNext give ad, space, ad, space, ad, more.
					if (list.indexOf(d) == 0 && (mList == null || mList.size() <= 1)) { // 第1个数据，不需要头了

					} else {
						rsd = new RecomSpaceData();
						mList.add(rsd);
					}
					
					rad = new RecomAdData();
					mList.add(rad);
					cbd = new ContentGeneralBaseData();
					cbd.data = d;
					rad.contentList.add(cbd);
					rad.type = 31;
				}
				
				if (hasNext) { // 查看更多电台动态
					SearchMoreData cmd = new SearchMoreData();
					cmd.title = "";
					cmd.setSearchMoreOnClick(mSearchAll);
					mList.add(cmd);
				}
			}
		}
	}
	
	/**
	 * 填入数据，以SearchGeneralBaseData列表形式
	 */
	public void setSearchGeneralBaseDataList(ArrayList<GeneralBaseData> list) {
		if (list != null) {
			if (mList == null) {
				mList = new ArrayList<RecomBaseData>();
			} else {
				mList.clear();
			}
			
			if (list.size() > 0) {
				GeneralBaseData d = null;
				SearchMoreData cmd = null;
				RecomAdData rad = null;
				ContentGeneralBaseData cbd = null;
				RecomTitleData_Search rtd = null;
				RecomSpaceData rsd = null;
				for (int i = 0; i < list.size(); i++) {
					d = list.get(i);
					if (d.type == 19) { // 搜索分组标题
						rsd = new RecomSpaceData();
						mList.add(rsd);
						
						rtd = new RecomTitleData_Search();
						rtd.under_line = true;
						// A type 19 item must be a SearchAllHeaderData, or this cast throws
						// ClassCastException.
						SearchAllHeaderData chaptersData = (SearchAllHeaderData) d;
						// A group named 主持人 gets the 主播 title with its result count; other groups
						// get the all-results link only when resultCount is above 1.
						if (chaptersData.name.equals("主持人")) {
							rtd.title = "主播" + "("  + chaptersData.resultCount + mContext.getString(R.string.search_count) + ")";
						} else {
							rtd.title = chaptersData.name;
							if (chaptersData.resultCount > 1) {
								rtd.subTitle = "全部结果";
								rtd.setSearchMoreOnClick(mSearchAll);
							}
						}
						mList.add(rtd);
					} else if (d.type == 25) { // 查看更多
						cmd = new SearchMoreData();
						cmd.title = d.name;
						cmd.setSearchMoreOnClick(mSearchAll);
						mList.add(cmd);
					} else {
						rad = new RecomAdData();
						mList.add(rad);
						cbd = new ContentGeneralBaseData();
						cbd.data = d;
						rad.contentList.add(cbd);
						if (cbd.data.getshowtype() > 0) {
							if (cbd.data.getshowtype() == 9) {
								rad.type = 7;
							} else {
								rad.type = cbd.data.getshowtype();
							}
						} else if (cbd.data instanceof DjData) {
							rad.type = 7;
						} else {
							rad.type = rad.getLayoutType(cbd.data.getStyleType());
						}
						
					}
				}
				
				checkDivid();
				
				notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * 填入数据，All专辑类型数据
	 */
	public void setAllAlbumTypeList(ArrayList<GeneralBaseData> list) {
		if (list != null) {
			if (mList == null) {
				mList = new ArrayList<RecomBaseData>();
			} else {
				mList.clear();
			}
			
			// This single RecomSpaceData object is added as every spacer, so a flag changed on one
			// spacer applies to all of them.
			RecomSpaceData rsd = new RecomSpaceData();
			mList.add(rsd);
			
			RecomAdData rad = null;
			ContentGeneralBaseData cbd = null;
			int lineCount = 0;
			for (int i = 0; i < list.size(); i++) {
				rad = new RecomAdData();
				mList.add(rad);
				cbd = new ContentGeneralBaseData();
				cbd.data = list.get(i);
				rad.contentList.add(cbd);
				lineCount = CommUtils.getLines(cbd.data.childrenList.size(), 2);
				if (lineCount > 6) {
					lineCount = 6;
				}
				if (lineCount == 0) {
					lineCount = 1;
				}
				rad.type = lineCount + 21 - 1;
				
				mList.add(rsd);
			}

			checkDivid();
			
			notifyDataSetChanged();
		}
	}
	
	// 空白单元格前的一项不显示分割线
	private void checkDivid() {
		RecomBaseData cur = null;
		for (int i = 0; i < mList.size(); i++) {
			cur = mList.get(i);
			if (cur.type == 3 && i > 0) {
				cur = mList.get(i - 1);
				cur.hasDivid = false;
			}
		}
	}
	
	/**
	 * ListView requires view types from 0 to getViewTypeCount() minus 1, so every row type has to
	 * stay below 40. The switch in createView handles types up to 39.
	 */
	public int getItemViewType(int position) {
		RecomBaseData data = mList.get(position);
		return data.type;
	}
	
	public int getViewTypeCount() {
		return 40;
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}
	
	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createView(position, convertView, parent);
	}
	
	@SuppressWarnings("rawtypes")
	private View createView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		
		RecomBaseData data = mList.get(position);
		// A recycled view comes from a row of the same view type, so the layout stored in its tag
		// matches the row type.
		if (convertView == null) {
			int type = data.type;
			BaseLayout bl = null;
			LogUtils.d("commonlistadapter createview type " + type);
			switch (type) {
				case 1: // 标题
					bl = new LayoutRecommTitle(mContext, parent, data);
					break;
				case 2:
					bl = new LayoutRecommDj(mContext, parent, data);
					break;
				case 3: // 空白单元格
					bl = new LayoutSpace(mContext, parent, data);
					break;
				case 4:
					bl = new LayoutRecommAdTitle(mContext, parent, data);
					break;
				case 5:
					bl = new LayoutRecommAd1(mContext, parent, data);
					break;
				case 6:
					bl = new LayoutAd2_1xN_1(mContext, parent, data);
					break;
				case 7:
				case 29: // 歌单盒子: one item per row, like 1xN
					bl = new LayoutAd2_1xN_2(mContext, parent, data);
					break;
				case 8:
					bl = new LayoutRecommAd3(mContext, parent, data, 1);
					break;
				case 9:
				case 10:
				case 11:
				case 12:
					bl = new LayoutRecommAd4(mContext, parent, data);
					break;
				case 13:
					bl = new LayoutRecommAd5(mContext, parent, data);
					break;
				case 14:
					bl = new LayoutCategoryCell(mContext, parent, data);
					break;
				case 15:
					bl = new LayoutRecommAd3(mContext, parent, data, 3);
					break;
				case 16:
					bl = new LayoutRecommAd3(mContext, parent, data, 2);
					break;
				case 17: // 查看更多结果
					bl = new LayoutSearchMore(mContext, parent, data);
					break;
				case 18:
					bl = new LayoutAllChannel(mContext, parent, data);
					break;
				case 19:
					bl = new LayoutAd2_1xN_3(mContext, parent, data);
					break;
				case 20:
					// A recycled chapter row is given its new position below, before setData.
					bl = new LayoutChapter(mContext, parent, data, mLastPosition, position);
					break;
				case 21: // All专辑，按行数区分
				case 22:
				case 23:
				case 24:
				case 25:
				case 26:
					bl = new LayoutAllTypeCell(mContext, parent, data);
					break;
				case 27:
					bl = new LayoutCategoryImage(mContext, parent, data);
					break;
				case 28:
					bl = new LayoutCategoryLabel(mContext, parent, data);
					break;
				case 30:
					bl = new LayoutRecommSearchTitle(mContext, parent, data);
					break;
				case 31: // 电台动态
					bl = new LayoutRecommDjDevelopments(mContext, parent, data);
					break;
				case 32: // 电台节目
					bl = new LayoutRecommDjChapters(mContext, parent, data);
					break;
				case 33:
					bl = new LayoutRecommDjAlbums(mContext, parent, data);
					break;
				case 34:
					bl = new LayoutRecommendMore(mContext, parent, data);
					break;
				case 35:
					bl = new Layout_Radio_Detail(mContext, parent, data);
					break;
				case 36:
					bl = new LayoutRecommLiveRoom(mContext, parent, data);
					break;
				case 37:
					bl = new LayoutRecomm4x1_pic(mContext, parent, data);
					break;
				case 38:
					bl = new LayoutRecomm2x1_text(mContext, parent, data);
					break;
				case 39:
					bl = new LayoutRecomm4x1_text(mContext, parent, data);
					break;
				default:
					bl = new LayoutNone(mContext, parent, data);
			}
			
			view = bl.mView;
			// The layout is kept as the tag so that a recycled view can be rebound through setData
			// without inflating again.
			view.setTag(bl);
		} else {
			BaseLayout layout = (BaseLayout) convertView.getTag();
			if (layout instanceof LayoutChapter) {
				((LayoutChapter) layout).position = position;
			}
			layout.setData(data);
		}
		return view;
	}
	
	/**
	 * Tapping the same position twice collapses it. Example: 3 sets mLastPosition to 3, and 3
	 * again sets it to -1. LayoutChapter receives mLastPosition only when it is built; on reuse
	 * only its position is updated.
	 */
	public void showMoreLayout(int position) {
		if (position != mLastPosition) {
			mLastPosition = position;
		} else {
			mLastPosition = -1;;
		}
		notifyDataSetChanged();
	}

	/**
	 * The section and header methods return fixed values, so every row reports section 0 and
	 * header id 0, and each header is a new empty View.
	 */
	@Override
	public int getPositionForSection(int arg0) {
		return 0;
	}

	@Override
	public int getSectionForPosition(int arg0) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		View view = new View(mContext);
		return view;
	}

	@Override
	public long getHeaderId(int position) {
		return 0;
	}
	
	/**
	 * Rows already built keep the callback they were given, so this must be called before the list
	 * that uses it is set.
	 */
	public void setSearchMoreOnClick(InterfaceSearchAll cmd) {
		mSearchAll = cmd;
	}
	
}
