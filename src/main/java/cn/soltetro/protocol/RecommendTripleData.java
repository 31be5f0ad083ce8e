/*
 * Turns one recommendation-page JSON object into a title plus a flat list of display rows. parse
 * reads the "data" array and gives each entry a numeric item type from its "layout" string. It may
 * add a RecomTitleData header row, then parses the entry's "content" once and regroups those items
 * into rows of one, two, three or four according to that type. All rows are appended to dataList
 * in document order, so calling parse again on the same instance adds to the rows already there.
 */
package cn.soltetro.protocol;

import android.text.TextUtils;

import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendTripleData implements Serializable{
	private static final long serialVersionUID = 1L;
	public RecommendPageTitle title = new RecommendPageTitle();
    /**
     * Flat, ordered row list built by parse; header rows, spacer rows and grouped content rows sit
     * side by side and are told apart by their class and type field.
     */
    public ArrayList<RecomBaseData> dataList = new ArrayList<RecomBaseData>();
    
    /**
     * Layout strings as sent in each entry's "layout" field; parse compares them with equals, so
     * matching is exact and case-sensitive.
     */
    public static final String Type3x1 = "3x1";
    public static final String Type1x3 = "1x3";
    public static final String Type2x3 = "twoline";
    public static final String TypeBigpic = "bigpic";
    public static final String TypePic2x1 = "2x1";
    public static final String TypeWord = "word";
    public static final String TypeAllContent = "all_content";
    public static final String TypePic_Category = "pic_category";
    public static final String Type4x1_pic = "4x1_pic";
    public static final String Type2x1_text = "2x1_word";
    public static final String Type4x1_text = "4x1_word";
    //歌单盒子
    public static final String TypeBox = "song_box";
    
    public void parse(JSONObject jo){
    	if (jo != null) {
    		title.parse(JsonUtils.getJSONObject(jo, "title"));
    		JSONArray ja = JsonUtils.getJSONArray(jo, "data");
    		if (ja != null && ja.length() > 0) {
				for (int i = 0; i < ja.length(); i ++) {
					try {
						JSONObject list = (JSONObject) ja.get(i);
						String layout = JsonUtils.getString(list, "layout");
						// A non-empty layout that matches none of the constants keeps this default
						// 5, which no switch case names, so it ends in the default triples branch;
						// a missing or empty layout gives 8 instead.
						int resultType = 5;
						if (!TextUtils.isEmpty(layout)) {
							if (layout.equals(Type3x1)) {
								resultType = 5;
							} else if (layout.equals(Type1x3)) {
								resultType = 6;
							} else if(layout.equals(Type2x3)) {
								resultType = 19;
							} else if(layout.equals(TypeBigpic)) {
								resultType = 8;
							} else if(layout.equals(TypePic2x1)) {
								resultType = 9;
							} else if(layout.equals(TypeWord)) {
								resultType = 13;
							} else if(layout.equals(TypeAllContent)) {
								resultType = 18;
							} else if(layout.equals(TypeBox)) {
								resultType = 29;
							} else if(layout.equals(TypePic_Category)) {
								resultType = 27;
							} else if(layout.equals(Type4x1_pic)) {
								resultType = 37;
							} else if(layout.equals(Type2x1_text)) {
								resultType = 38;
							} else if(layout.equals(Type4x1_text)) {
								resultType = 39;
							}
						} else {
							resultType = 8;
						}
						RecomTitleData titleData = new RecomTitleData();
						titleData.parse(list);
						// The header row is skipped for entries without a title, and for type 27,
						// which puts the title text inside its first grouped row instead.
						if (resultType != 27 && !TextUtils.isEmpty(titleData.title)) {
							dataList.add(titleData);
						}
						JSONArray lists = JsonUtils.getJSONArray(list, "content");
						if (lists != null) {
							// Each branch first parses "content" into a temporary RecomAdData and
							// then copies its items into new RecomAdData rows, so each row holds
							// only its own slice.
							switch (resultType) {
							case 6:
							case 7:
							case 13:
							case 19:
			                case 29:
								// One row per content item; for example, five items under layout
								// "1x3" give five rows of type 6, each holding one item.
								RecomAdData temp1 = new RecomAdData();
								temp1.parse(lists);
								int size = temp1.contentList.size();
								// Type 13 rows also carry hasRank and their zero-based position,
								// so the rows of a word list can be numbered.
								if (resultType == 13) {
									for (int j = 0; j < size; j++) {
										RecomAdData temp2 = new RecomAdData();
										dataList.add(temp2);
										temp2.hasRank = true;
										temp2.index = j;
										temp2.type = resultType;
										temp2.contentList.add(temp1.contentList.get(j));
									}
								} else {
									for(int j = 0; j < size; j ++) {
										RecomAdData temp2 = new RecomAdData();
										dataList.add(temp2);
										temp2.type = resultType;
										temp2.contentList.add(temp1.contentList.get(j));
									}
								}
								break;
							case 37:
							case 39:
								RecomAdData temp7 = new RecomAdData();
								temp7.parse(lists);
								int allsize2 = temp7.contentList.size();
								// Rows of four: ten items give rows holding items 0–3, 4–7 and
								// 8–9, and only the entry's first row gets hasDivid_top.
								for (int j = 0; j < allsize2; j = j + 4) {
									RecomAdData temp8 = new RecomAdData();
									temp8.type = resultType;
									if (j == 0) {
										temp8.hasDivid_top = true;
									}
									dataList.add(temp8);
									for (int k = j; (k < j + 4 && k < temp7.contentList.size()); k++) {
										temp8.contentList.add(temp7.contentList.get(k));
									}
								}
								break;
							case 38:
								RecomAdData temp3 = new RecomAdData();
								temp3.parse(lists);
								int allsize = temp3.contentList.size();
								// Rows of two: five items give rows [0,1], [2,3] and [4], with
								// hasDivid_top on the first row only.
								for (int j = 0; j < allsize; j = j + 2) {
									RecomAdData temp4 = new RecomAdData();
									temp4.type = resultType;
									if (j == 0) {
										temp4.hasDivid_top = true;
									}
									dataList.add(temp4);
									for (int k = j; (k < j + 2 && k < temp3.contentList.size()); k++) {
										temp4.contentList.add(temp3.contentList.get(k));
									}
								}
								break;
							case 27:
								RecomAdData recomAdData = new RecomAdData();
								recomAdData.parse(lists);
								RecomAdData recomAdData1 = null;
								int allsize3 = recomAdData.contentList.size();
								// Every third item starts a new row whose first element is a
								// made-up RadioData label, so each row holds that label plus up to
								// three real items; pos comes from getPosType with group size 3.
								for (int j = 0; j < allsize3; j++) {
									if (j % 3 == 0) {
										recomAdData1 = new RecomAdData();
										dataList.add(recomAdData1);
										recomAdData1.type = resultType;
										recomAdData1.pos = recomAdData1.getPosType(0, j, allsize3, 3);
										ContentGeneralBaseData content = new ContentGeneralBaseData();
										content.data = new RadioData();
										StringBuffer sb=new StringBuffer();
										// the first row shows the section title vertically, one character per line
										if (j/3==0) {
											String titles=titleData.title;
											// Characters are joined with newlines and none follows
											// the last, so a title "ABC" becomes "A\nB\nC".
											for (int k = 0; k < titles.length(); k++) {
												sb.append(titles.substring(k,k+1));
												if(k<titles.length()-1){
													sb.append("\n");
												}
											}
											((GeneralBaseData) content.data).name = sb.toString();
										}else{
											((GeneralBaseData) content.data).name = "";
										}
										recomAdData1.contentList.add(content);
									}
									// recomAdData1 is set before this line on every pass, because
									// j starts at 0 and 0 % 3 == 0 creates the first row.
									recomAdData1.contentList.add(recomAdData.contentList.get(j));
								}
								break;
							case 9:
								RecomAdData temp = new RecomAdData();
								temp.parse(lists);
								int allSize = temp.contentList.size();
								RecomAdData temp2 = null;
								for (int j = 0; j < allSize; j ++) {
									if (j % 2 == 0) {
										temp2 = new RecomAdData();
										dataList.add(temp2);
										// Pairs of items; here the row's type itself, not a
										// separate pos, is whatever getPosType returns for the
										// pair's start index, so rows of one "2x1" entry can get
										// different types.
										temp2.type = temp2.getPosType(9, j, allSize, 2);
									}
									temp2.contentList.add(temp.contentList.get(j));
								}
								break;
							case 18:
								RecomAdData recomAdData2 = new RecomAdData();
								recomAdData2.parse(lists);
								// The whole content list stays in a single row.
								dataList.add(recomAdData2);
								recomAdData2.type = resultType;
								break;
							case 8:
								RecomAdData recomAdData3 = new RecomAdData();
								recomAdData3.parse(lists);
								
								// One RecomSpaceData instance is added before every item, so the
								// same object appears several times in dataList; each item becomes
								// its own row, and the last setContent call on the header receives
								// the last item.
								RecomSpaceData recomSpaceData = new RecomSpaceData();
								int allSize2 = recomAdData3.contentList.size();
								for (int j = 0; j < allSize2; j ++) {
									dataList.add(recomSpaceData);
									RecomAdData recomAdData4 = new RecomAdData();
									dataList.add(recomAdData4);
									// Every big-picture item must be a Content; the cast throws
									// ClassCastException otherwise, and the catch below only takes
									// JSONException.
									Content contentBaseData = (Content) recomAdData3.contentList.get(j);
									recomAdData4.contentList.add(contentBaseData);
									recomAdData4.type = resultType;
									titleData.setContent(contentBaseData);
								}
								break;
							default:
								int newReType = resultType;
								RecomAdData temp6 = new RecomAdData();
								temp6.parse(lists);
								// If the first item is a Content whose background.getDo() returns
								// 4, every row of this entry gets type 2 instead of the layout
								// type.
								if (temp6.contentList.size() > 0) {
									ContentBaseData contentBase = temp6.contentList.get(0);
									if (contentBase instanceof Content) {
										Content content = (Content)contentBase;
										int ids = content.background.getDo();
										if (ids == 4) {
											newReType = 2;
										}
									}
								}
								RecomAdData temp5 = null;
								int allSize1 = temp6.contentList.size();
								// Triples: eight items give rows [0–2], [3–5] and [6–7].
								for (int j = 0; j < allSize1; j ++) {
									if (j % 3 == 0) {
										temp5 = new RecomAdData();
										dataList.add(temp5);
										temp5.type = newReType;
									}
									temp5.contentList.add(temp6.contentList.get(j));
								}
								break;
							}
						}
					} catch (JSONException e) {
						// A JSONException is logged and the loop goes on with the next entry.
						LogUtils.PST(e);
					}
				}
    		}
    	}
    	// Runs even when jo is null, logging the class name and the current row count.
    	printMe();
    }
    
    private void printMe(){
    	LogUtils.DebugLog("printMe " + getClass().getName());
    	LogUtils.DebugLog("printMe RecomDataSize: " + dataList.size());
    }
}
