/*
 * Feeds a live-room chat list with rows that mix server history beans (ChatMsgGeneralBean) and
 * wrapped live EMMessages (ChatMsgEMMessageBean). msgList holds only the server-loaded history,
 * while allMsgList is what the list shows and also takes live messages and reward rows. getView
 * picks a layout and holder by the bean's type (0 to 9), then setEMMsgViewFlush fills the row
 * either from EMMessage attributes or from the bean's getters. The Context passed in must be a
 * ChatStudioActivity, and setEMConversation later merges conversation messages into allMsgList in
 * a way chosen by the fragment number.
 */
package cn.privilin.cloudfm.liveroom.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.PrefUtils;
import cn.soltetro.utils.SmileUtils;
import cn.soltetro.utils.UserManager;
import cn.privilin.cloudfm.R;
import cn.privilin.cloudfm.liveroom.LiveRoomUtils;
import cn.privilin.cloudfm.liveroom.activity.ChatStudioActivity;
import cn.privilin.cloudfm.liveroom.bean.ChatMsgBaseBean;
import cn.privilin.cloudfm.liveroom.bean.ChatMsgEMMessageBean;
import cn.privilin.cloudfm.liveroom.bean.ChatMsgGeneralBean;
import cn.privilin.cloudfm.liveroom.interfaces.LiveRoomClickInterface;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;

import java.util.ArrayList;

public class ChatAllMsgAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * History beans from the server only; live messages and reward rows are never added here, so
	 * getLastMsid reads server ids alone.
	 */
	private ArrayList<ChatMsgBaseBean> msgList;
	/**
	 * Selects the merge done by setEMConversation: 2 runs mergeList, 1 runs addMsgToOnlyZhubo, any
	 * other value merges nothing.
	 */
	private int whichFragment;
	/**
	 * The same object as mContext, cast once in the constructor; used for avatar clicks and to
	 * post send results to the UI thread.
	 */
	private ChatStudioActivity activity;
	/**
	 * The displayed rows that getCount and getItem read; the merge helpers may assign the list
	 * LiveRoomUtils returns in its place.
	 */
	private ArrayList<ChatMsgBaseBean> allMsgList;
	private LiveRoomClickInterface liveRoomClickInterface;
	/**
	 * Stays null until setEMConversation is called, and the LiveRoomUtils merges receive it as
	 * given.
	 */
	private EMConversation conversation = null;

	public ChatAllMsgAdapter(Context con,LiveRoomClickInterface l,int which) {
		mContext = con;
		inflater = LayoutInflater.from(con);
		// Throws ClassCastException if the adapter is built with any Context that is not a
		// ChatStudioActivity.
		activity = (ChatStudioActivity) mContext;
		msgList = new ArrayList<ChatMsgBaseBean>();
		allMsgList = new ArrayList<ChatMsgBaseBean>();
		liveRoomClickInterface = l;
		whichFragment = which;
	}

	/**
	 * Returns the displayed list itself, so changes made by the caller show on the next refresh;
	 * after a merge assigns a new list, a reference taken earlier may no longer be the one
	 * displayed.
	 */
	public ArrayList<ChatMsgBaseBean> getAllMsgList() {
		return allMsgList;
	}

	/**
	 * Appends at the end of the displayed list only, leaving msgList unchanged; a null message
	 * adds nothing but still refreshes.
	 */
	public void addEMMsg(EMMessage message) {
		if (message != null) {
			ChatMsgEMMessageBean ceb = new ChatMsgEMMessageBean();
			ceb.message = message;
			allMsgList.add(ceb);
		}
		notifyDataSetChanged();
	}

	/**
	 * Replaces both lists with the same beans; a null list is ignored without a refresh, while an
	 * empty list clears both.
	 */
	public void updateGeneralBean(ArrayList<ChatMsgGeneralBean> list) {
		if (list != null) {
			msgList.clear();
			msgList.addAll(list);
			allMsgList.clear();
			allMsgList.addAll(list);
			notifyDataSetChanged();
		}
	}

	/**
	 * Reads the first element of msgList, which after addGeneralBean is the head of the most
	 * recently prepended batch; returns "0" when no history is loaded.
	 */
	public String getLastMsid() {
		String msgId = "0";
		if (msgList != null && msgList.size() > 0) {
			ChatMsgBaseBean bean = msgList.get(0);
			msgId = bean.getMsgId();
		}
		return msgId;
	}

	/**
	 * Inserts the batch at index 0 of both lists, keeping its inner order: with [c, d] shown,
	 * adding [a, b] gives [a, b, c, d].
	 */
	public void addGeneralBean(ArrayList<ChatMsgGeneralBean> list) {
		if (list != null) {
			msgList.addAll(0, list);
			allMsgList.addAll(0, list);
			notifyDataSetChanged();
		}
	}

	/**
	 * Keeps only type-8 beans that allMsgList.contains (by equals) does not already hold, and
	 * appends them at the end, never to msgList. Each check runs before anything is added, so two
	 * equal beans in one batch are both appended. For example, types [8, 1, 8] where the second 8
	 * is already shown append just the first bean. Refreshes only when something was added.
	 */
	public void addRewardData(ArrayList<ChatMsgGeneralBean> mData) {
		if (mData != null && mData.size() > 0) {
			ArrayList<ChatMsgGeneralBean> newList = new ArrayList<ChatMsgGeneralBean>();
			for (int i = 0; i < mData.size(); i++) {
				ChatMsgGeneralBean bean = mData.get(i);
				if (bean.type == 8
						&& !allMsgList.contains(bean)) {
					newList.add(bean);
				}
			}
			if (newList != null && newList.size() > 0) {
				for (Object data : newList) {
					allMsgList.add((ChatMsgBaseBean) data);
				}
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Used when whichFragment is 1: copies msgList beans that LiveRoomUtils.isExist reports as
	 * absent (-1) into allMsgList, then assigns whatever addOnlyDjType builds from the
	 * conversation and that list.
	 */
	private void addMsgToOnlyZhubo() {
		if (msgList == null || msgList.size() == 0) {
		} else {
			for (ChatMsgBaseBean cmb : msgList) {
				if (LiveRoomUtils.isExist(allMsgList, cmb) == -1) {
					allMsgList.add(cmb);
				}
			}
		}
		allMsgList = LiveRoomUtils
				.addOnlyDjType(conversation, allMsgList);
	}

	@Override
	public int getCount() {
		return allMsgList.size();
	}

	@Override
	public int getViewTypeCount() {
		return 10;
	}

	@Override
	public int getItemViewType(int position) {
		// The bean type doubles as the view type, so ListView only hands back a recycled row whose
		// layout was inflated for the same type.
		return getItem(position).type;
	}

	@Override
	public ChatMsgBaseBean getItem(int position) {
		return allMsgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Builds a row and its holder only when no recycled view is given, and tags the view with the
	 * holder so later binds skip findViewById. Types outside 0 to 9 return convertView untouched.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolderEMMsg holder;
		ChatMsgBaseBean baseBean = getItem(position);
		LogUtils.d("chatmsg getview baseBean type " + baseBean.type);
		switch (baseBean.type) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
				if (convertView == null) {
					convertView = createEMMsgViewByMessage(baseBean);
					holder = createEMMsgViewHolder(convertView, baseBean);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolderEMMsg) convertView.getTag();
				}
				setEMMsgViewFlush(holder, baseBean);
				break;

			default:
				break;
		}
		return convertView;
	}

	/**
	 * Layouts per type: 0, 2, 3 share the receive layout; 1 and 8 the common one; 4 the activity
	 * card; 5 the picture; 6 and 9 the join line; 7 the user picture. Inflated with a null parent,
	 * so the list lays the row out when it attaches it.
	 */
	private View createEMMsgViewByMessage(ChatMsgBaseBean bean) {
		View view = null;
		switch (bean.type) {
			case 0:
			case 2:
			case 3:
				view = inflater.inflate(R.layout.item_receive_msg, null);
				break;
			case 1:
			case 8:
				view = inflater.inflate(R.layout.item_common_msg, null);
				break;
			case 4:
				view = inflater.inflate(R.layout.item_receive_activity, null);
				break;
			case 5:
				view = inflater.inflate(R.layout.item_receive_picture, null);
				break;
			case 6:
			case 9:
				view = inflater.inflate(R.layout.item_receive_joinmsg, null);
				break;
			case 7:
				view = inflater.inflate(R.layout.item_receive_pic_user, null);
				break;

			default:
				view = inflater.inflate(R.layout.item_common_msg, null);
				break;
		}
		return view;
	}

	/**
	 * Looks up only the views each layout carries and leaves the other holder fields null;
	 * setEMMsgViewFlush relies on null checks such as praise_iv and tv_chatcontent to tell which
	 * parts exist. Type 5 finds its role label under tv_work_type, while 0, 2 and 3 use
	 * user_type_tv.
	 */
	private ViewHolderEMMsg createEMMsgViewHolder(View convertView,
												   ChatMsgBaseBean ceb) {
		ViewHolderEMMsg holder = new ViewHolderEMMsg();
		switch (ceb.type) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 8:
				holder.head_iv = (ImageView) convertView
						.findViewById(R.id.iv_userhead);
				holder.tv_chatcontent = (TextView) convertView
						.findViewById(R.id.tv_chatcontent);
				holder.bg_content = (View) convertView
						.findViewById(R.id.bg_content);
				holder.tv_userId = (TextView) convertView
						.findViewById(R.id.tv_nickname);
				holder.praise_iv = (ImageView) convertView.findViewById(R.id.praise_image);
				holder.praise_tv = (TextView) convertView.findViewById(R.id.praise_count);

				switch (ceb.type) {
					case 0:
					case 2:
					case 3:
						holder.tv_work_type = (TextView) convertView
								.findViewById(R.id.user_type_tv);
						break;
					case 4:
						holder.act_bg_ll = convertView
								.findViewById(R.id.item_active_layout);
						holder.act_icon_iv = (ImageView) convertView
								.findViewById(R.id.icon_activity_iv);
						holder.act_type_tv = (TextView) convertView
								.findViewById(R.id.name_activity_tv);
						break;
					default:
						break;
				}
				break;
			case 5:
				holder.iv = (ImageView) convertView
						.findViewById(R.id.iv_sendPicture);
				holder.head_iv = (ImageView) convertView
						.findViewById(R.id.iv_userhead);
				holder.tv_percentage = (TextView) convertView
						.findViewById(R.id.percentage);
				holder.pb = (ProgressBar) convertView
						.findViewById(R.id.progressBar);
				holder.tv_userId = (TextView) convertView
						.findViewById(R.id.tv_nickname);
				holder.tv_work_type = (TextView) convertView
						.findViewById(R.id.tv_work_type);
				break;
			case 6:
			case 9:
				holder.into_user_tv = (TextView) convertView
						.findViewById(R.id.intoUserText);
				break;
			case 7:
				holder.head_iv = (ImageView) convertView
						.findViewById(R.id.iv_userhead);
				holder.iv = (ImageView) convertView
						.findViewById(R.id.iv_sendPic);
				holder.tv_userId = (TextView) convertView
						.findViewById(R.id.tv_nickname);
				holder.tv_percentage = (TextView) convertView
						.findViewById(R.id.percentage);
				holder.pb = (ProgressBar) convertView
						.findViewById(R.id.progressBar);
				holder.layout_bg = (View) convertView
						.findViewById(R.id.layout_bg);
				break;

			default:
				break;
		}
		return holder;
	}

	/**
	 * Binds one row in this order: praise control if the layout has one, then data read from the
	 * bean's class, then join lines for types 6 and 9, and otherwise avatar, text or picture.
	 * Every branch sets its listeners again, because a recycled holder still carries the previous
	 * row's listeners.
	 */
	private void setEMMsgViewFlush(ViewHolderEMMsg holder,
								   final ChatMsgBaseBean cbb) {
		if (holder.praise_iv != null) {
			// the text rows' like control (the list's praiseClick), with the count the server gave
			holder.praise_iv.setImageResource(cbb.zanByMe == 1 ? R.drawable.live_zan_v : R.drawable.live_column_dianzan);
			holder.praise_tv.setText(cbb.zanNumber > 0 ? "" + cbb.zanNumber : mContext.getString(R.string.lr_praise));
			holder.praise_iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (liveRoomClickInterface != null) {
						liveRoomClickInterface.praiseClick(v, cbb);
					}
				}
			});
		}
		// Empty defaults, filled either from message attributes or from the general bean's
		// getters.
		String userHead = "";
		String userName = "";
		String userSex = "";
		if (cbb instanceof ChatMsgEMMessageBean) {
			ChatMsgEMMessageBean cmeb = (ChatMsgEMMessageBean) cbb;
			EMMessage message = cmeb.message;
			// Live messages carry the sender's avatar, nickname and sex as string attributes on
			// the EMMessage.
			userHead = LiveRoomUtils.getStringValveFromMessage(message,
					"userhead");
			userName = LiveRoomUtils.getStringValveFromMessage(message,
					"username");
			userSex = LiveRoomUtils.getStringValveFromMessage(message,
					"usersex");
			// Type 6 builds the join line from the nickname, while type 9 shows the text body
			// as-is and casts the body to TextMessageBody.
			if (cbb.type == 6) {
				holder.into_user_tv.setText(userName + "进入直播间");
			} else if (cbb.type == 9) {
				TextMessageBody txtBody00 = (TextMessageBody) message.getBody();
				holder.into_user_tv.setText(txtBody00.getMessage() + "");
			} else {

				if (holder.tv_chatcontent != null) {
					// Reward rows (type 8) get the reward icon to the left of the text, 5 dp
					// converted to pixels from it; other types clear the compound drawable.
					if (cbb.type == 8) {
						Drawable drawable = mContext.getResources()
								.getDrawable(R.drawable.live_dashang_icon);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(),
								drawable.getMinimumHeight());// 设置边界
						holder.tv_chatcontent.setCompoundDrawables(drawable,
								null, null, null);// 画在左边
						holder.tv_chatcontent.setCompoundDrawablePadding(CommUtils
								.dip2px(mContext, 5));
					} else {
						holder.tv_chatcontent.setCompoundDrawables(null, null,
								null, null);
					}
				}

				// The layout was chosen by bean type, but the content is chosen by the message
				// body type and then by the user_type attribute, which defaults to 1 when absent.
				switch (message.getType()) {
					case TXT:
						if (!TextUtils.isEmpty(userHead)) {
							CommUtils.SetImage(holder.head_iv, userHead, 2);
						} else {
							CommUtils.SetImage(holder.head_iv, "", 2);
						}
						holder.head_iv.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// 点击头像事件
								if (activity != null) {
									activity.headerClick(v, cbb);
								}
							}
						});
						// A bean of type 8 whose user_type is 1 is drawn by case 1, which is why
						// that case checks for type 8.
						int type = LiveRoomUtils.getIntValveFromMessage(message,
								"user_type", 1);
						switch (type) {
							case 0:
							case 2:
							case 3:
								// 接收文字msg
								if (type == 0) {
									userName = "";
								}
								TextMessageBody txtBody1 = (TextMessageBody) message
										.getBody();
								String namedj = "          " + userName;
								Spannable spandj = SmileUtils.getSmiledText(
										mContext, namedj + " "
												+ txtBody1.getMessage());
								// The cast assumes SmileUtils returns a SpannableString; any other
								// Spannable would throw ClassCastException here.
								SpannableString ssdj = (SpannableString) spandj;
								int colordj = 0;
								// Only the exact value "female" picks the first colour; empty,
								// null or any other value gets the second.
								if (TextUtils.equals(userSex,
										"female")) {
									colordj = -29299;
								} else {
									colordj = -13453847;
								}
								ssdj.setSpan(new ForegroundColorSpan(colordj),
										0, namedj.length(),
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								if (holder.tv_chatcontent != null) {
									holder.tv_chatcontent
											.setText(ssdj,
													TextView.BufferType.SPANNABLE);
								}

								// Role labels: 0 and 2 get their own text, and every other value
								// reaching here (3) gets the third.
								if (type == 0) {
									holder.tv_work_type.setText("导播");
								} else if (type == 2) {
									holder.tv_work_type.setText("主播");
								} else {
									holder.tv_work_type.setText("嘉宾");
								}
								int drawableId = -1;
								if (TextUtils.equals(userSex,
										"female")) {
									drawableId = R.drawable.bg_red;
								} else {
									drawableId = R.drawable.bg_blue;
								}
								holder.tv_work_type
										.setBackgroundResource(drawableId);
								break;
							// For "Ann" and body "hi" the text is "Ann hi" and the colour span
							// covers 0 to 3. A type-8 bean overrides the sex colour with -1.
							case 1:
								// 接收文字msg
								TextMessageBody txtBody = (TextMessageBody) message
										.getBody();
								String name = userName;
								Spannable span = SmileUtils.getSmiledText(
										mContext, name + " "
												+ txtBody.getMessage());
								SpannableString ss = (SpannableString) span;
								int color = 0;
								if (TextUtils.equals(userSex,
										"female")) {
									color = -29299;
								} else {
									color = -13453847;
								}
								if (cbb.type == 8) {
									color = -1;
								}
								ss.setSpan(new ForegroundColorSpan(color), 0,
										name.length(),
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								holder.tv_chatcontent.setText(ss,
										TextView.BufferType.SPANNABLE);
								setBg(holder.bg_content, cbb);

								// check if sender is me , then send to server
								if (message.direct == EMMessage.Direct.SEND
										&& message.status == EMMessage.Status.CREATE) {
									sendMsgInBackground(message, holder);
								}
								break;
							// Activity notice: the label and icon depend on act_type (default 1);
							// values other than 0, 1 and 2 leave whatever a recycled row showed
							// before.
							case 4:
								// 活动
								holder.tv_userId.setText("活动通知");
								CommUtils
										.setImageViewResource(holder.head_iv,
												R.drawable.live_active);
								String activNameStr = LiveRoomUtils
										.getStringValveFromMessage(message,
												"act_name");
								holder.tv_chatcontent.setText(activNameStr);
								holder.act_bg_ll
										.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View view) {
												if (liveRoomClickInterface != null) {
													liveRoomClickInterface
															.activeClick(view,
																	cbb);
												}
											}
										});
								int actType = LiveRoomUtils
										.getIntValveFromMessage(message,
												"act_type", 1);
								switch (actType) {
									case 0:
										holder.act_type_tv.setText("摇一摇");
										CommUtils
												.setCacheImageResource(
														holder.act_icon_iv,
														R.drawable.icon_active_yaoyiyao);
										break;
									case 1:
										holder.act_type_tv.setText("投票");
										CommUtils
												.setCacheImageResource(
														holder.act_icon_iv,
														R.drawable.icon_active_toupiao);
										break;
									case 2:
										holder.act_type_tv.setText("竞猜");
										CommUtils
												.setCacheImageResource(
														holder.act_icon_iv,
														R.drawable.icon_active_jingcai);
										break;

									default:
										break;
								}
								break;
							// Plain text with two spaces after the name; the colour is set on the
							// TextView itself rather than as a span, so it stays on that view
							// until something sets it again.
							case 8:
								TextMessageBody txtBody0 = (TextMessageBody) message
										.getBody();
								int colors = -1;
								holder.tv_chatcontent.setText(userName + "  "
										+ txtBody0.getMessage() + "");
								holder.tv_chatcontent.setTextColor(colors);
								setBg(holder.bg_content, cbb);

								break;
							default:
								break;
						}
						break;
					// Both picture branches set the avatar, the nickname with a fixed fallback
					// when empty, and a sex colour. The user_type 1 branch also sets the bubble on
					// layout_bg, while the other branch shows the role label in tv_work_type.
					case IMAGE:
						int type1 = LiveRoomUtils.getIntValveFromMessage(
								message, "user_type", 1);
						if (type1 == 1) {
							if (!TextUtils.isEmpty(userHead)) {
								CommUtils.SetImage(holder.head_iv, userHead, 2);
							} else {
								CommUtils.SetImage(holder.head_iv, "", 2);
							}
							if (TextUtils.isEmpty(userName)
									&& holder.tv_userId != null) {
								holder.tv_userId.setText("匿名");
							} else if (holder.tv_userId != null) {
								holder.tv_userId.setText(userName);
								if ("female"
										.equals(userSex)) {
									holder.tv_userId
											.setTextColor(-29299);
								} else {
									holder.tv_userId
											.setTextColor(-13453847);
								}
							}
							setBg(holder.layout_bg, cbb);

							holder.head_iv
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											// 点击头像事件
											if (activity != null) {
												activity.headerClick(v, cbb);
											}
										}
									});
						} else {
							if (!TextUtils.isEmpty(userHead)) {
								CommUtils.SetImage(holder.head_iv, userHead, 2);
							} else {
								CommUtils.SetImage(holder.head_iv, "", 2);
							}
							if (TextUtils.isEmpty(userName)
									&& holder.tv_userId != null) {
								holder.tv_userId.setText("匿名");
							} else if (holder.tv_userId != null) {
								holder.tv_userId.setText(userName);
								if ("female"
										.equals(userSex)) {
									holder.tv_userId
											.setTextColor(-29299);
								} else {
									holder.tv_userId
											.setTextColor(-13453847);
								}
							}
							// Reads user_type again with the same default; the role label is
							// hidden for any value other than 0, 2 and 3.
							int pic_work_type = LiveRoomUtils
									.getIntValveFromMessage(
											message,
											"user_type",
											1);
							int drawableId = -1;
							if (TextUtils.equals(userSex,
									"female")) {
								drawableId = R.drawable.bg_red;
							} else {
								drawableId = R.drawable.bg_blue;
							}
							holder.tv_work_type.setBackgroundResource(drawableId);
							holder.tv_work_type.setVisibility(View.VISIBLE);
							if (pic_work_type == 0) {
								holder.tv_work_type.setText("导播");
							} else if (pic_work_type == 2) {
								holder.tv_work_type.setText("主播");
							} else if (pic_work_type == 3) {
								holder.tv_work_type.setText("嘉宾");
							} else {
								holder.tv_work_type.setVisibility(View.GONE);
							}
							holder.head_iv
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											// 点击头像事件
											if (activity != null) {
												activity.headerClick(v, cbb);
											}
										}
									});
						}

						// Loads the picture and sets its click handler after the header parts are
						// bound.
						handleImageMessage(holder, cbb);
						break;
					default:
						break;
				}
			}
		} else if (cbb instanceof ChatMsgGeneralBean) {
			// History beans supply the same sender details through getters, which may return null
			// where the EM branch defaults to empty.
			ChatMsgGeneralBean cmgb = (ChatMsgGeneralBean) cbb;
			userHead = cmgb.getUserphoto();
			userName = cmgb.getUsernickname();
			userSex = cmgb.getUsersex();


			if (cbb.type == 6) {
				holder.into_user_tv.setText(userName + "进入直播间");
			} else if (cbb.type == 9) {
				holder.into_user_tv.setText(cmgb.getMsg_info());
			} else {
				if (holder.tv_chatcontent != null) {
					// In history, the reward icon is chosen by rtp equal to "3" rather than by
					// bean type 8.
					if ("3".equals(cmgb.getRtp())) {
						Drawable drawable = mContext.getResources().getDrawable(R.drawable.live_dashang_icon);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//设置边界
						holder.tv_chatcontent.setCompoundDrawables(drawable, null, null, null);//画在左边
						holder.tv_chatcontent.setCompoundDrawablePadding(CommUtils.dip2px(mContext, 5));
					} else {
						holder.tv_chatcontent.setCompoundDrawables(null, null, null, null);
					}
				}
				if (!TextUtils.isEmpty(userHead)) {
					CommUtils.SetImage(holder.head_iv, userHead, 2);
				} else {
					CommUtils.SetImage(holder.head_iv, "", 2);
				}
				holder.head_iv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 点击头像事件
						if (activity != null) {
							activity.headerClick(v, cbb);
						}
					}
				});

				// Unlike the live branch, this switch goes by bean type, so a picture history row
				// is types 5 and 7 here.
				switch (cbb.type) {
					case 0:
					case 2:
					case 3:
						// 接收文字msg
						if (cbb.type == 0) {
							userName = "";
						}
						String name = "          " + userName;
						Spannable spandj = SmileUtils.getSmiledText(
								mContext, name + " " + cmgb.getMsg_info());
						SpannableString ssdj = (SpannableString) spandj;
						int colordj = 0;
						if (TextUtils.equals(userSex,
								"female")) {
							colordj = -29299;
						} else {
							colordj = -13453847;
						}
						ssdj.setSpan(new ForegroundColorSpan(colordj),
								0, name.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						holder.tv_chatcontent
								.setText(ssdj,
										TextView.BufferType.SPANNABLE);

						if (cbb.type == 0) {
							holder.tv_work_type.setText("导播");
						} else if (cbb.type == 2) {
							holder.tv_work_type.setText("主播");
						} else {
							holder.tv_work_type.setText("嘉宾");
						}
						int drawableId = -1;
						if (TextUtils.equals(userSex,
								"female")) {
							drawableId = R.drawable.bg_red;
						} else {
							drawableId = R.drawable.bg_blue;
						}
						holder.tv_work_type
								.setBackgroundResource(drawableId);
						break;
					case 1:
						// 接收文字msg
						String name2 = userName;
						Spannable span = SmileUtils.getSmiledText(
								mContext, name2 + " " + cmgb.getMsg_info());
						SpannableString ss = (SpannableString) span;
						int color = 0;
						if (TextUtils.equals(userSex,
								"female")) {
							color = -29299;
						} else {
							color = -13453847;
						}
						if (cbb.type == 8) {
							color = -1;
						}
						ss.setSpan(new ForegroundColorSpan(color), 0,
								name2.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						holder.tv_chatcontent.setText(ss,
								TextView.BufferType.SPANNABLE);
						setBg(holder.bg_content, cbb);

						break;
					// act_type arrives as a string and goes through CommUtils.convert2int before
					// picking label and icon.
					case 4:
						// 活动
						holder.tv_userId.setText("活动通知");
						CommUtils.setCacheImageResource(holder.head_iv,
								R.drawable.live_active);
						String activNameStr = cmgb.getAct_name();
						holder.tv_chatcontent.setText(activNameStr);
						holder.act_bg_ll.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								if (liveRoomClickInterface != null) {
									liveRoomClickInterface.activeClick(view,
											cbb);
								}
							}
						});
						switch (CommUtils.convert2int(cmgb.getAct_type())) {
							case 0:
								holder.act_type_tv.setText("摇一摇");
								CommUtils.setCacheImageResource(holder.act_icon_iv,
										R.drawable.icon_active_yaoyiyao);
								break;
							case 1:
								holder.act_type_tv.setText("投票");
								CommUtils.setCacheImageResource(holder.act_icon_iv,
										R.drawable.icon_active_toupiao);
								break;
							case 2:
								holder.act_type_tv.setText("竞猜");
								CommUtils.setCacheImageResource(holder.act_icon_iv,
										R.drawable.icon_active_jingcai);
								break;
							default:
								break;
						}
						break;
					// An empty nickname gets the fixed fallback; otherwise role 0 shows no name
					// and other roles show it in the sex colour.
					case 5:
						if (!TextUtils.isEmpty(userHead)) {
							CommUtils.SetImage(holder.head_iv, userHead, 2);
						} else {
							CommUtils.SetImage(holder.head_iv, "", 2);
						}
						int pic_work_type = CommUtils.convert2int(cmgb.getUser_type());
						if (TextUtils.isEmpty(userName) && holder.tv_userId != null) {
							holder.tv_userId.setText("匿名");
						} else {
							if (pic_work_type == 0) {
								holder.tv_userId.setText("");
							} else {
								if (holder.tv_userId != null) {
									holder.tv_userId.setText(userName);
									if ("female"
											.equals(userSex)) {
										holder.tv_userId.setTextColor(-29299);
									} else {
										holder.tv_userId.setTextColor(-13453847);
									}
								}
							}
						}

						// The label's background follows sex, and its text follows the numeric
						// user_type, hidden when that value is not 0, 2 or 3.
						int drawableId1 = -1;
						if (TextUtils.equals(userSex, "female")) {
							drawableId1 = R.drawable.bg_red;
						} else {
							drawableId1 = R.drawable.bg_blue;
						}
						holder.tv_work_type.setBackgroundResource(drawableId1);
						holder.tv_work_type.setVisibility(View.VISIBLE);
						if (pic_work_type == 0) {
							holder.tv_work_type.setText("导播");
						} else if (pic_work_type == 2) {
							holder.tv_work_type.setText("主播");
						} else if (pic_work_type == 3) {
							holder.tv_work_type.setText("嘉宾");
						} else {
							holder.tv_work_type.setVisibility(View.GONE);
						}
						holder.head_iv.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// 点击头像事件
								if (activity != null) {
									activity.headerClick(v, cbb);
								}
							}
						});

						handleImageMessage(holder, cbb);
						break;
					// The user-picture layout has layout_bg, so the bubble is set there instead of
					// on bg_content.
					case 7:
						if (!TextUtils.isEmpty(userHead)) {
							CommUtils.SetImage(holder.head_iv, userHead, 2);
						} else {
							CommUtils.SetImage(holder.head_iv, "", 2);
						}
						if (TextUtils.isEmpty(userName) && holder.tv_userId != null) {
							holder.tv_userId.setText("匿名");
						} else if (holder.tv_userId != null) {
							holder.tv_userId.setText(userName);
							if ("female".equals(userSex)) {
								holder.tv_userId.setTextColor(-29299);
							} else {
								holder.tv_userId.setTextColor(-13453847);
							}

						}
						setBg(holder.layout_bg, cbb);

						holder.head_iv.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// 点击头像事件
								if (activity != null) {
									activity.headerClick(v, cbb);
								}
							}
						});
						handleImageMessage(holder, cbb);
						break;
					// Reward history rows show name, two spaces and message text, then the reward
					// bubble from setBg.
					case 8:
						holder.tv_chatcontent.setText(userName + "  "
								+ cmgb.getMsg_info() + "");
						setBg(holder.bg_content, cbb);
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Type 8 gets the reward bubble, and every other bean, whether or not getUserName matches the
	 * current chat name, gets bg_zhibojian_paopao; a null bean gets that one too.
	 */
	private void setBg(View view, ChatMsgBaseBean bean) {
		if (bean != null && bean.type == 8) {
			view.setBackgroundResource(R.drawable.bg_zhibojian_paopao_dashang);
		} else if (bean != null
				&& TextUtils.equals(bean.getUserName(), UserManager
				.getInstance().getChatName())) {
			view.setBackgroundResource(R.drawable.bg_zhibojian_paopao);
		} else {
			view.setBackgroundResource(R.drawable.bg_zhibojian_paopao);
		}
	}

	/**
	 * The click handler works out the URL when tapped: a live message uses its remote URL and
	 * falls back to the local path when that is empty, while history beans use img_url.
	 */
	private void handleImageMessage(final ViewHolderEMMsg holder,
									final ChatMsgBaseBean cbb) {
		holder.iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String imgUrl = "";
				if (cbb instanceof ChatMsgEMMessageBean) {
					EMMessage message = ((ChatMsgEMMessageBean) cbb).message;
					ImageMessageBody imgBody = (ImageMessageBody) message
							.getBody();
					imgUrl = imgBody.getRemoteUrl();
					if (TextUtils.isEmpty(imgUrl)) {
						imgUrl = imgBody.getLocalUrl();
					}
				} else if (cbb instanceof ChatMsgGeneralBean) {
					ChatMsgGeneralBean cmgb = (ChatMsgGeneralBean) cbb;
					imgUrl = cmgb.getImg_url();
				}
				ActivityUtils.startImageViewerActivity(v.getContext(),
						imgUrl);
			}
		});
		// The placeholder goes in first so a recycled view does not keep the previous row's
		// picture while the new one loads.
		CommUtils.setCacheImageResource(holder.iv, R.drawable.default_image);
		if (cbb instanceof ChatMsgEMMessageBean) {
			ChatMsgEMMessageBean cmeb = (ChatMsgEMMessageBean) cbb;
			EMMessage message = cmeb.message;
			String imgUrl = "";
			ImageMessageBody imgBody = (ImageMessageBody) message.getBody();
			imgUrl = imgBody.getRemoteUrl();
			if (TextUtils.isEmpty(imgUrl)) {
				imgUrl = imgBody.getLocalUrl();
			}
			// Passes the size arguments 185, 185, 50, 50 to the loader; the progress bar and
			// percentage are hidden in both branches because nothing here reports load progress.
			CommUtils.setImageWithMaxHeightWidth(mContext, imgUrl,
					holder.iv, 185, 185, 50, 50);
			holder.pb.setVisibility(View.GONE);
			holder.tv_percentage.setVisibility(View.GONE);
		} else {
			ChatMsgGeneralBean cmgb = (ChatMsgGeneralBean) cbb;
			CommUtils.setImageWithMaxHeightWidth(mContext, cmgb.getImg_url(),
					holder.iv, 185, 185, 50, 50);
			holder.pb.setVisibility(View.GONE);
			holder.tv_percentage.setVisibility(View.GONE);
		}
	}

	/**
	 * Success and error both end in updateSendedView, and progress updates are ignored.
	 */
	public void sendMsgInBackground(final EMMessage message,
									final ViewHolderEMMsg holder) {
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

			@Override
			public void onSuccess() {
				updateSendedView(message, holder);
			}

			@Override
			public void onError(int code, String error) {
				updateSendedView(message, holder);
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});

	}

	/**
	 * The callbacks may arrive off the main thread, so view changes are posted to the activity.
	 * The holder may already show another row by then, so the closing refresh rebinds the visible
	 * rows from data.
	 */
	private void updateSendedView(final EMMessage message,
								  final ViewHolderEMMsg holder) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (message.getType() == EMMessage.Type.VIDEO) {
					holder.tv_chatcontent.setVisibility(View.GONE);
				}
				if (holder.pb != null && message.status == EMMessage.Status.SUCCESS) {
					// File messages keep their space with INVISIBLE, while others collapse with
					// GONE; any other status leaves the bar as it is.
					if (message.getType() == EMMessage.Type.FILE) {
						holder.pb.setVisibility(View.INVISIBLE);
					} else {
						holder.pb.setVisibility(View.GONE);
					}
				} else if (holder.pb != null && message.status == EMMessage.Status.FAIL) {
					if (message.getType() == EMMessage.Type.FILE) {
						holder.pb.setVisibility(View.INVISIBLE);
					} else {
						holder.pb.setVisibility(View.GONE);
					}
				}

				notifyDataSetChanged();
			}
		});
	}

	/**
	 * One holder per inflated row; only the fields its layout provides are set, and the rest stay
	 * null.
	 */
	public static class ViewHolderEMMsg {
		ImageView iv, head_iv, act_icon_iv, praise_iv;
		TextView tv_chatcontent, tv_percentage, into_user_tv, tv_userId,
				tv_work_type, act_type_tv, praise_tv;

		ProgressBar pb;
		View bg_content, act_bg_ll, layout_bg;
	}

	/**
	 * Stores the conversation before merging, since both merges read it. History in msgList is
	 * merged only as it stands at this call, and beans added to msgList later reach the display
	 * only through the update and add methods.
	 */
	public void setEMConversation(EMConversation conversation) {
		this.conversation = conversation;
		if (whichFragment == 2) {
			mergeList();
		} else if (whichFragment == 1) {
			addMsgToOnlyZhubo();
		}
		notifyDataSetChanged();
	}

	/**
	 * Used when whichFragment is 2: adds msgList beans missing from allMsgList, then assigns the
	 * list that LiveRoomUtils.addNewMsg builds from the conversation.
	 */
	private void mergeList() {
		if (msgList == null || msgList.size() == 0) {
		} else {
			for (ChatMsgBaseBean cmb : msgList) {
				if (LiveRoomUtils.isExist(allMsgList, cmb) == -1) {
					allMsgList.add(cmb);
				}
			}
		}
		allMsgList = LiveRoomUtils
				.addNewMsg(conversation, allMsgList);
	}

	/**
	 * Compares against the id saved under the "newMsgIdFromMe" preference. The loop doesn't stop
	 * at a match, so the last match wins: ids [a, b, a] with "a" saved give 2. Returns -1 when no
	 * id is saved or none matches.
	 */
	public int isExistNewMsgFromMe(ArrayList<ChatMsgBaseBean> list) {
		int index = -1;
		String msgId = PrefUtils.getPrefString(mContext, "newMsgIdFromMe", "");
		if (!TextUtils.isEmpty(msgId)) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getMsgId().equals(msgId)) {
					index = i;
				}
			}
		}

		return index;
	}
}
