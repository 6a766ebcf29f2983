/*
 * Shows the signed-in user's stored tokens in one list, followed by a header row and the entries
 * in etps, which come from the database and are refreshed from the server. Tapping a token row
 * expands it to show its actions: dynamic code, challenge-response, manage and delete. Each action
 * first asks for the PIN when the token's limit is above zero and a PIN is stored. A slide-in add
 * menu opens the add screen, or starts backup or restore through an SMS code dialog and
 * BackupTask. The global flag Constants.gDBTokenChanged marks the token list as stale, and
 * getUserTokens reloads it from the database only when that flag is set.
 */
package com.syvolia.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvolia.app.Constants;
import com.syvolia.model.BaseRespEntity;
import com.syvolia.model.EtpsEntity;
import com.syvolia.model.TokenBackupItemEntity;
import com.syvolia.model.TokenEntity;
import com.syvolia.model.xmlentity.BaseXmlEntity;
import com.syvolia.model.xmlentity.EtpsXmlEntity;
import com.syvolia.model.xmlentity.TokenBackupXmlEntity;
import com.syvolia.model.xmlentity.TokenRecoverXmlEntity;
import com.syvolia.token.R;
import com.syvolia.ui.base.BaseActivity;
import com.syvolia.util.CryptUtils;
import com.syvolia.util.DatabaseUtils;
import com.syvolia.util.DialogUtils;
import com.syvolia.util.HttpUtils;
import com.syvolia.util.ImageLoaderUtil;
import com.syvolia.util.LogUtils;
import com.syvolia.util.ResponseCodeUtils;
import com.syvolia.wiget.ProgressPopUpWindow;
import com.syvolia.wiget.anim.TransAlphaAnimation;
import com.syvolia.wiget.dialog.AuthChallengeDialog;
import com.syvolia.wiget.dialog.AuthPassCodeDialog;
import com.syvolia.wiget.dialog.BaseDialog;
import com.syvolia.wiget.dialog.BaseDialog.OnConfirmClickListener;
import com.syvolia.wiget.dialog.ComfirmDialog;
import com.syvolia.wiget.dialog.PINDialog;
import com.syvolia.wiget.dialog.SMSDialog;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class TokenActivity extends BaseActivity {
	/**
	 * Holds the activity itself, used by the inner adapters, dialogs and tasks.
	 */
	private Context context;

	private ListView listTokens;
	private ListViewAdapter adapterTokens;
	private SwipeRefreshLayout swip;

	/**
	 * Token rows occupy list positions 0 to tokens.size()-1; getUserTokens replaces this list
	 * whenever it reloads.
	 */
	private List<TokenEntity> tokens = new ArrayList<TokenEntity>();
	/**
	 * Index of the expanded token row, or -1 for none; read by getTokensView together with
	 * prePosition to decide which row shows its action bar.
	 */
	private int currentPosition = -1;
	/**
	 * Index of the previously expanded row; when it equals currentPosition, a second tap on the
	 * same row collapses it.
	 */
	private int prePosition = -1;

	private Button btnAdd;
	private ListView listAddMenu;
	private View viewAddMenu;

	private AuthChallengeDialog challengeDialog;
	/**
	 * Entries shown after the header row; read from the database in onCreate and replaced by
	 * GetEtpsTask after a successful fetch.
	 */
	private List<EtpsEntity> etps;

	/**
	 * True when a PIN is stored for userID; reread on every resume so a PIN set elsewhere takes
	 * effect.
	 */
	private boolean isPIN;

	private SMSDialog dialogSMS;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		context = this;

		// Forces the first getUserTokens call, made from initView, to read the tokens from the
		// database.
		Constants.gDBTokenChanged = true;

		// Read before super.onCreate, because the base class's onCreate calls initView,
		// whose adapter getCount reads etps.size().
		etps = DatabaseUtils.readEtpsFromDB(context);
		super.onCreate(savedInstanceState);
	}

	/**
	 * Asks for a fetch when the global loaded flag is false or the local list is empty; loadEpts
	 * checks gEtpsLoad again, so the request only starts while that flag is false.
	 */
	private void initEtpsList() {
		if (!Constants.gEtpsLoad || etps == null || etps.size() <= 0) {
			loadEpts();
		}
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_token_list);

		swip = (SwipeRefreshLayout) findViewById(R.id.tl_token_list);
		swip.setColorScheme(R.color.white, R.color.yellow,
				R.color.white, R.color.yellow);

		btnAdd = (Button) findViewById(R.id.tl_right_btn);
		// menu right add
		viewAddMenu = findViewById(R.id.tl_add_view); // hidden background
		// add token menu item list
		List<MenuAddItem> items = new ArrayList<MenuAddItem>();
		// Only the first item carries an activity; the two items with a null action are told apart
		// by their index (1 for backup, 2 for restore) in MenuAddAdapter.
		items.add(new MenuAddItem(EtpsListActivity.class, "新增云密码",
				R.drawable.icon));
		items.add(new MenuAddItem(null, "备份云密码", R.drawable.icon));
		items.add(new MenuAddItem(null, "恢复云密码", R.drawable.icon));

		listAddMenu = (ListView) findViewById(R.id.tl_add_list);
		listAddMenu.setAdapter(new MenuAddAdapter(items, context));

		listTokens = (ListView) findViewById(android.R.id.list);

		// The adapter must be set before getUserTokens runs, because getUserTokens calls
		// notifyDataSetChanged on it.
		adapterTokens = new ListViewAdapter(context);
		listTokens.setAdapter(adapterTokens);

		getUserTokens();
		initEtpsList();
		addListener();
	}

	private void addListener() {

		// token add
		btnAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the menu: opens it when it is currently gone and closes it otherwise.
				menuRightVisable(viewAddMenu.getVisibility() == View.GONE);
			}
		});

		// Tapping the dimmed background outside the menu closes it.
		viewAddMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				menuRightVisable(false);
			}
		});
		// refresh
		swip.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				// getUserTokens reloads only if the flag is set, but it always stops the spinner;
				// loadEpts does nothing once the list is loaded.
				getUserTokens();
				loadEpts();
			}
		});
		// listview setonclick Listener
		listTokens.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows map as tokens, then one header, then etps at position - tokens.size() - 1;
				// with 3 tokens, position 3 is the header and position 5 is etps index 1.
				if (position < tokens.size()) {
					// Trace: with current 0, tapping row 2 gives pre 0 and current 2, so row 2
					// opens. Tapping row 2 again gives pre 2 and current 2, so it closes. A third
					// tap gives pre -1 and current 2, so it opens again.
					prePosition = prePosition == currentPosition ? -1
							: currentPosition;
					currentPosition = position;
					adapterTokens.notifyDataSetChanged();
				} else if (position != tokens.size()) {
					// 判断token数量
					int tokenNum = DatabaseUtils.readTokenCountFromDB(context,
							userID);
					// Refuses to open the activation screen once the user already holds the
					// maximum number of tokens.
					if (tokenNum >= Constants.gMaxTokenCount) {
						String info = String.format(
								getString(R.string.pop_token_num),
								Constants.gMaxTokenCount);
						DialogUtils.showMsgDialog(context,
								R.string.pop_notice, info, null);
					} else {
						Bundle bundle = new Bundle();
						bundle.putSerializable("etps", etps.get(position
								- tokens.size() - 1));
						openActivity(ActiveTokenActivity.class, bundle);
					}
				}
			}
		});
		// Makes the first token row expanded when the list is first drawn.
		currentPosition = 0; // default click
	}

	@Override
	public void onResume() {
		super.onResume();
		reflashView();
	}

	private void reflashView() {
		// Any stored PIN count above zero counts as PIN enabled.
		isPIN = DatabaseUtils.readPINFromDB(context, userID) > 0;

		getUserTokens();
		// Returning to this screen always leaves the add menu closed.
		viewAddMenu.setVisibility(View.GONE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 with the barcode result code is handled; the scanned text becomes
		// the challenge in the dialog created by showAuthChallenge.
		if (requestCode == 1 && resultCode == QRScannerActivity.RESULT_BARCODE) {
			String qrCodeInfo = data.getStringExtra("barcode");
			LogUtils.v("barcode: " + qrCodeInfo);

			if (qrCodeInfo == null) {
				Toast.makeText(context, R.string.qrcode_scan_error,
						Toast.LENGTH_SHORT).show();
			} else {
				challengeDialog.setChallengeCode(qrCodeInfo);
				// Takes the same path as pressing the challenge dialog's confirm button.
				showChallengeCode();
			}
		}
	}

	/**
	 * With an empty challenge, shows a toast and keeps the challenge dialog open. Otherwise it
	 * closes that dialog and opens the pass code dialog in response mode, passing the dialog's
	 * bundle with the challenge added.
	 */
	private void showChallengeCode() {
		String challenge = challengeDialog.getChallengeCode();
		if (CryptUtils.isEmpty(challenge)) {
			Toast.makeText(context, R.string.token_challenge_notice,
					Toast.LENGTH_SHORT).show();
		} else {
			challengeDialog.dismiss();
			Intent intent = new Intent();
			Bundle bundle = challengeDialog.getBundle();
			bundle.putString("challenge", challenge);
			bundle.putInt("authMode", Constants.AUTH_RESPONSE);
			intent.putExtras(bundle);

			new AuthPassCodeDialog(context, bundle)
					.setTitleID(R.string.aut_code_challenge_title)
					.setOkText(R.string.aut_adjust)
					.setCancelText(R.string.app_close).show();
		}
	}

	/**
	 * Clears the flag before reading, so a later change made while the list is shown sets it again
	 * and triggers the next reload.
	 */
	private void getUserTokens() {
		if (Constants.gDBTokenChanged || (tokens == null)) {
			Constants.gDBTokenChanged = false;
			tokens = DatabaseUtils.readTokenItemFromDB(context, userID);
			
			if (tokens == null || tokens.size() <= 0) {
				// With no tokens left, the activity closes itself.
				this.finish();
			}
			
			adapterTokens.notifyDataSetChanged();
		}
		// Runs whether or not a reload happened, so a pull-to-refresh spinner always stops here.
		if (swip.isRefreshing()) {
			swip.setRefreshing(false);
		}
	}

	private void loadEpts() {
		if (!Constants.gEtpsLoad) {
			// The address is host, a slash, then the etps path.
			String httpAddr = Constants.OOAC_URL_HOST + "/"
					+ Constants.OOAC_URL_EPTS;
			new GetEtpsTask().execute(httpAddr);
		}
	}

	/**
	 * Opening sets both views visible before the animation starts. Closing sets them gone only in
	 * onAnimationEnd, so the list stays visible while it animates out.
	 */
	private void menuRightVisable(boolean isVisable) {
		final int visibility = isVisable ? View.VISIBLE : View.GONE;

		TransAlphaAnimation animSet = new TransAlphaAnimation(true);
		animSet.build(isVisable);

		if (isVisable) {
			listAddMenu.setVisibility(visibility);
			viewAddMenu.setVisibility(visibility);

			listAddMenu.startAnimation(animSet);
		} else {
			animSet.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					listAddMenu.setVisibility(visibility);
					viewAddMenu.setVisibility(visibility);
				}
			});
			listAddMenu.startAnimation(animSet);
		}
	}

	/**
	 * Adapter for the add menu; each row's click handler dispatches on the item's action and
	 * index.
	 */
	public class MenuAddAdapter extends BaseAdapter {
		private List<MenuAddItem> items;
		private LayoutInflater lf;

		MenuAddAdapter(List<MenuAddItem> items, Context context) {
			// A null list becomes an empty one, so getCount returns 0 instead of failing.
			this.items = (null == items ? new ArrayList<MenuAddItem>() : items);
			lf = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			View viewRoot = lf.inflate(R.layout.item_add_menu, null);
			TextView tv = (TextView) viewRoot.findViewById(R.id.mAddListText);
			tv.setText(items.get(position).text);

			viewRoot.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closes the menu through the background's click handler, so the close
					// animation runs before the chosen action.
					viewAddMenu.performClick();

					// For the add item, checks the token limit before opening the activity; at the
					// limit it shows a notice and returns.
					if (items.get(position).action == EtpsListActivity.class) {
						// 判断token数量
						int tokenNum = DatabaseUtils
								.readTokenCountFromDB(context, userID);
						if (tokenNum >= Constants.gMaxTokenCount) {
							String info = String.format(
									getString(R.string.pop_token_num),
									Constants.gMaxTokenCount);
							DialogUtils.showMsgDialog(context,
									R.string.pop_notice, info, null);
							return;
						}
					} else if (items.get(position).action == null) {
						// Dismisses any earlier SMS dialog so only one is open at a time.
						if (dialogSMS != null) {
							dialogSMS.dismiss();
							dialogSMS = null;
						}
						dialogSMS = new SMSDialog(context, userID);
						dialogSMS.setConfirmListener(new OnConfirmClickListener() {

							@Override
							public void onConfirm() {
								String smsCode = dialogSMS.getSmsCode();
								// An empty SMS code leaves the dialog open and sends nothing.
								if (!CryptUtils.isEmpty(smsCode)) {
									String url = Constants.OOAC_URL_HOST + "/"
											+ (position == 1 ? Constants.OOAC_URL_BACKUP
													: Constants.OOAC_URL_RECOVER);
									// Backup and restore share this handler; position 1 selects
									// backup and any other null-action row selects restore, along
									// with the matching URL.
									new BackupTask(position == 1 ? BackupTask.TYPE_BACK_UP
											: BackupTask.TYPE_RECOVER).execute(url, smsCode);
									// Hidden rather than dismissed, so BackupTask can show it
									// again or write an error notice into it.
									dialogSMS.hide();
								}
							}
						}).show();

						return;
					}
					Bundle bundle = new Bundle();
					// The add activity receives the menu index under the key "position".
					bundle.putInt("position", position);

					openActivity(items.get(position).action, bundle);
				}
			});
			return viewRoot;
		}
	}

	class MenuAddItem {
		public Class<? extends Activity> action;
		public String text;
		public int iconId;

		public MenuAddItem() {
			super();
		}

		public MenuAddItem(Class<? extends Activity> action, String text,
				int iconId) {
			super();

			this.action = action;
			this.text = text;
			this.iconId = iconId;
		}
	}

	/**
	 * Row count is tokens + 1 header + etps; for example, 2 tokens and 3 entries give 6 rows.
	 */
	public class ListViewAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater inflater;

		public ListViewAdapter(Context c) {
			context = c;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return tokens.size() + etps.size() + 1;
		}

		@Override
		public Object getItem(int i) {
			// Returns a token, an empty string for the header, or an etps entry, using the same
			// index mapping as the click handler.
			return i < tokens.size() ? tokens.get(i) : (i == tokens.size() ? ""
					: etps.get(i - tokens.size() - 1));
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		/**
		 * Indexes past the token rows are ignored. Otherwise it deletes the token by serial from
		 * the database, flags the list as changed, drops it from the local list and resets both
		 * positions to -1 so no row stays expanded.
		 */
		public void removeItem(int index) {
			if (index < tokens.size()) {
				String sn = tokens.get(index).getTokenSN();
				DatabaseUtils.deleteTokenItemFromDB(context, sn);

				Constants.gDBTokenChanged = true;
				tokens.remove(index);

				if (tokens.size() <= 0) {
					finish();
				}

				currentPosition = -1;
				prePosition = currentPosition;

				this.notifyDataSetChanged();
			}
		}

		// 用来设置每个item的view
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// getEtpsView receives an index counted from the header: 0 is the header and k is etps
			// entry k-1.
			return position < tokens.size() ? getTokensView(position,
					convertView, parent) : getEtpsView(position - tokens.size(),
					convertView);
		}

		private View getTokensView(int position, View convertView,
				ViewGroup parent) {
			TokensViewHolder holder;

			// The list mixes row types, so a recycled view is reused only if it carries a token
			// holder; header and etps views fail this check and a new row is inflated.
			if (convertView != null && convertView.getTag() instanceof TokensViewHolder) {
				holder = (TokensViewHolder) convertView.getTag();
			} else {
				convertView = inflater.inflate(R.layout.item_token_list,
						parent, false);

				holder = new TokensViewHolder();
				holder.imgIcon = (ImageView) convertView
						.findViewById(R.id.tli_image);
				holder.imgPoint = (ImageView) convertView
						.findViewById(R.id.tli_btn_right);
				holder.tokenSN = (TextView) convertView
						.findViewById(R.id.tli_SN);
				holder.tokenName = (TextView) convertView
						.findViewById(R.id.tli_name);
				holder.linearLayout = convertView
						.findViewById(R.id.tli_layout_menu);
				holder.tokencodeLinearLayout = convertView
						.findViewById(R.id.tli_tokencode);
				holder.challengeLinearLayout = convertView
						.findViewById(R.id.tli_challenge);
				holder.manageLinearLayout = convertView
						.findViewById(R.id.tli_manage);
				holder.deleteLinearLayout = convertView
						.findViewById(R.id.tli_delete);
				convertView.setTag(holder);
			}
			// The first branch is a repeat tap on the expanded row, which collapses it; only the
			// expanded row gets action listeners.
			if (currentPosition == prePosition && currentPosition == position) {
				holder.linearLayout.setVisibility(View.GONE);
				holder.imgPoint.setBackgroundResource(R.drawable.icon_down);
			} else if (currentPosition == position) {
				holder.linearLayout.setVisibility(View.VISIBLE);
				holder.imgPoint.setBackgroundResource(R.drawable.icon_up);
				// Listeners are bound when the row is drawn expanded and capture this position.
				addListener(position, holder);
			} else if (prePosition == position) {
				holder.linearLayout.setVisibility(View.GONE);
				holder.imgPoint.setBackgroundResource(R.drawable.icon_down);
			} else {
				holder.linearLayout.setVisibility(View.GONE);
				holder.imgPoint.setBackgroundResource(R.drawable.icon_down);
			}

			TokenEntity token = tokens.get(position);
			if (token != null) {
				String imageUrl = token.getEtpsLogoUrl();
				String serial = token.getTokenSN();
				String name = token.getName();
				
				// Loads the entry's logo asynchronously, with the default token drawable as
				// fallback.
				ImageLoaderUtil.loadImageAsync(holder.imgIcon, imageUrl,
						getResources().getDrawable(R.drawable.token), options);
				holder.tokenSN.setText(serial);
				holder.tokenName.setText(name);
			}
			return convertView;
		}

		private View getEtpsView(int position, View convertView) {
			// The header is rebuilt on every call and disabled; it has no tag, so it is never
			// taken as a holder.
			if (position == 0) { // layout
				LinearLayout layout = new LinearLayout(context);
				AbsListView.LayoutParams abl = new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				layout.setLayoutParams(abl);
				layout.setOrientation(LinearLayout.HORIZONTAL);

				TextView txtView = new TextView(context);
				txtView.setLayoutParams(lp);
				// Padding values are in pixels; only the text size is in sp.
				txtView.setPadding(20, 30, 0, 20);
				txtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				txtView.setText("新增云密码：");
				txtView.setTextColor(Color.BLACK);

				layout.addView(txtView);
				layout.setEnabled(false);

				return layout;
			} else {
				EtpsViewHolder vh;
				if (convertView != null
						&& convertView.getTag() instanceof EtpsViewHolder) {
					vh = (EtpsViewHolder) convertView.getTag();
				} else {
					convertView = LayoutInflater.from(context).inflate(
							R.layout.item_etps_list, null);

					vh = new EtpsViewHolder();
					vh.imgV = (ImageView) convertView
							.findViewById(R.id.item_etps_icon);
					vh.txtV = (TextView) convertView
							.findViewById(R.id.item_etps_name);
					vh.txtUse = (TextView) convertView
							.findViewById(R.id.item_etps_use);
					convertView.setTag(vh);
				}

				// Subtracts one because index 0 is the header.
				EtpsEntity item = etps.get(position - 1);
				String use = item.getUse();
				// An entry without a usage scope shows the default string instead.
				if (CryptUtils.isEmpty(use)) { // 无使用范围
					use = getString(R.string.etps_use_empty);
				}

				vh.txtV.setText(item.getName());
				vh.txtUse.setText(use);

				// The shared listener fades an image in only the first time its URI loads.
				ImageLoaderUtil.loadImageAsync(vh.imgV, item.getLogoUrl(),
						getResources().getDrawable(R.drawable.token), options,
						animateFirstListener);
			}
			return convertView;
		}

		/**
		 * Each of the four actions goes through PINDialog first when the token's limit is above
		 * zero and a PIN is set; otherwise it runs directly.
		 */
		private void addListener(final int position,
				final TokensViewHolder holder) {
			holder.tokencodeLinearLayout
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (tokens.get(position).getLimit() > 0 && isPIN) {
								new PINDialog(context, userID, PINDialog.MODE_CHECK)
										.setTitleID(R.string.token_pwd_enter)
										.showOneBtn(BaseDialog.BUTTON_CANCEL)
										.setConfirmListener(
												new OnConfirmClickListener() {
													@Override
													public void onConfirm() {
														showAuthPass(position);
													}
												}).show();
							} else {
								showAuthPass(position);
							}
						}
					});

			holder.challengeLinearLayout
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (tokens.get(position).getLimit() > 0 && isPIN) {
								new PINDialog(context, userID, PINDialog.MODE_CHECK)
										.setTitleID(R.string.token_pwd_enter)
										.showOneBtn(BaseDialog.BUTTON_CANCEL)
										.setConfirmListener(
												new OnConfirmClickListener() {
													@Override
													public void onConfirm() {
														showAuthChallenge(position);
													}
												}).show();
							} else {
								showAuthChallenge(position);
							}
						}
					});
			
			holder.manageLinearLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (tokens.get(position).getLimit() > 0 && isPIN) {
						new PINDialog(context, userID, PINDialog.MODE_CHECK)
								.setTitleID(R.string.token_pwd_enter)
								.showOneBtn(BaseDialog.BUTTON_CANCEL)
								.setConfirmListener(new OnConfirmClickListener() {
									@Override
									public void onConfirm() {
										showManage(position);
									}
								}).show();
					} else {
						showManage(position);
					}
				}
			});

			holder.deleteLinearLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// On the PIN path, a correct PIN deletes the token straight away; without a
					// PIN, a confirmation dialog asks first.
					if (tokens.get(position).getLimit() > 0 && isPIN) {
						final PINDialog dialog = new PINDialog(context, userID, PINDialog.MODE_CHECK);
						dialog.setTitleID(R.string.token_pwd_enter)
								.showOneBtn(BaseDialog.BUTTON_CANCEL)
								.setConfirmListener(new OnConfirmClickListener() {
									@Override
									public void onConfirm() {
										adapterTokens.removeItem(position);
										dialog.dismiss();
									}
								}).show();
					} else {
						final ComfirmDialog dialog = new ComfirmDialog(context);
						dialog.setTitleID(R.string.title_delete_token)
								.setContentText(R.string.token_del_notice)
								.setOkText(R.string.token_del)
								.setConfirmListener(new OnConfirmClickListener() {
									@Override
									public void onConfirm() {
										adapterTokens.removeItem(position);
										dialog.dismiss();
									}
								}).show();
					}
				}
			});
		}

		// 封装按钮事件
		private Bundle getBundleByPosition(int position) {
			// The token goes under the key "token"; a null entry yields an empty bundle.
			Bundle bundle = new Bundle();

			TokenEntity item = tokens.get(position);
			if (item != null) {
				bundle.putSerializable("token", item);
			}
			return bundle;
		}

		private void showAuthPass(int position) {
			Bundle bundle = getBundleByPosition(position);
			// Dynamic mode is sent with an empty challenge, unlike response mode in
			// showChallengeCode.
			bundle.putInt("authMode", Constants.AUTH_DYNAMIC);
			bundle.putString("challenge", "");

			AuthPassCodeDialog dialog = new AuthPassCodeDialog(context, bundle);
			dialog.showAD();
			dialog.setTitleID(R.string.dynamic_code)
					.setOkText(R.string.aut_adjust)
					.setCancelText(R.string.app_close).show();
		}

		private void showAuthChallenge(int position) {
			Bundle bundle = getBundleByPosition(position);

			// Kept in a field so that onActivityResult and showChallengeCode can read the
			// challenge later.
			challengeDialog = new AuthChallengeDialog(context, TokenActivity.this, bundle);
			challengeDialog
					.setTitleID(R.string.challenge_response)
					.setCancelText(R.string.app_close)
					.setOkText(R.string.app_ok)
					.setConfirmListener(new OnConfirmClickListener() {

						@Override
						public void onConfirm() {
							showChallengeCode();
						}
					}).show();
		}

		private void showManage(int position) {
			Bundle bundle = getBundleByPosition(position);
			openActivity(TokenInfoActivity.class, bundle);
		}

		class TokensViewHolder {
			ImageView imgIcon;
			ImageView imgPoint;
			TextView tokenSN;
			TextView tokenName;
			View tokencodeLinearLayout;
			View challengeLinearLayout;
			View manageLinearLayout;
			View linearLayout;
			View deleteLinearLayout;
		}

		class EtpsViewHolder {
			public ImageView imgV;
			public TextView txtV;
			public TextView txtUse;
		}
	}

	/**
	 * 异步加载 云密码组和logo地址信息
	 * 
	 */
	class GetEtpsTask extends AsyncTask<String, Integer, EtpsXmlEntity> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected EtpsXmlEntity doInBackground(String... param) {
			// Builds the request XML, posts it, then parses the response into the same entity
			// returned to onPostExecute.
			EtpsXmlEntity eptsXml = new EtpsXmlEntity(Constants.VERSION,
					Constants.PACK_TYPE_ETPS, Constants.MOBILE_TYPE);
			String xml = eptsXml.getReqXml();
			String httpAddr = param[0];

			HttpUtils httpUtils = new HttpUtils();
			String responseXml = httpUtils.postData(httpAddr, xml,
					"text/xml", false);

			eptsXml.setRespEntity(responseXml);
			return eptsXml;
		}

		@Override
		protected void onPostExecute(EtpsXmlEntity result) {
			// Also ends a pull-to-refresh spinner started by onRefresh.
			if (swip.isRefreshing()) {
				swip.setRefreshing(false);
			}

			List<EtpsEntity> etps = result.getEtps();
			int responseCode = result.getResponseCode();
			// A code of -100, a null list or an entry count of zero shows the network failure
			// toast; any other nonzero code shows its mapped text; only zero with entries is
			// accepted.
			if (responseCode != -100
					&& (etps != null && result.getEtpsNum() > 0)) {
				if (responseCode != 0) {
					String failed = ResponseCodeUtils
							.getText4Res(responseCode);
					Toast.makeText(context, failed, Toast.LENGTH_SHORT).show();
				} else {
					// Marks the list as loaded for the whole app so later loadEpts calls skip the
					// request, stores it locally and persists it.
					Constants.gEtpsLoad = true;
					TokenActivity.this.etps = etps;
					DatabaseUtils.updateEtpsFromDB(context, etps);

					((BaseAdapter) listTokens.getAdapter())
							.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(context, R.string.etps_list_net_failed,
						Toast.LENGTH_SHORT).show();
			}

			super.onPostExecute(result);
		}
	}

	/**
	 * 异步 备份与恢复
	 * 
	 */
	class BackupTask extends AsyncTask<String, Integer, BaseXmlEntity> {
		/**
		 * Selects which request doInBackground builds and which messages are shown.
		 */
		public final static int TYPE_BACK_UP = 0;
		public final static int TYPE_RECOVER = 1;

		private int type;
		private String tokenExpire;
		private String tokenFailed;
		private String tokenRecover;

		private ProgressPopUpWindow mPop;

		public BackupTask(int type) {
			super();

			this.type = type;
		}

		@Override
		protected void onPreExecute() {
			// Shows a progress popup with a backup or restore message for the task's duration.
			int resId = 0;
			if (type == TYPE_BACK_UP) {
				resId = R.string.token_backup_doing;
			} else if (type == TYPE_RECOVER) {
				resId = R.string.token_recover_doing;
			}
			mPop = new ProgressPopUpWindow(context);
			mPop.showProgPopUp(getString(resId));

			super.onPreExecute();
		}

		@Override
		protected BaseXmlEntity doInBackground(String... param) {
			BaseXmlEntity xmlEntity;
			String xml = "";
			String httpAddr = param[0];
			// Parameters are expected in the order URL, then SMS code.
			String smsCode = param[1];
			if (type == TYPE_BACK_UP) {
				List<TokenEntity> tokens = DatabaseUtils
						.readTokenItemFromDB(context, userID);

				List<TokenBackupItemEntity> items = new ArrayList<TokenBackupItemEntity>();
				// Backup sends each stored token's etps id, name and serial.
				for (TokenEntity tokenInfo : tokens) {
					items.add(new TokenBackupItemEntity(tokenInfo.getEtpsId(),
							tokenInfo.getName(), tokenInfo.getTokenSN()));
				}

				xmlEntity = new TokenBackupXmlEntity(Constants.VERSION,
						Constants.PACK_TYPE_BACKUP, Constants.MOBILE_TYPE,
						Constants.gEtpsId_syvoLia, userID, smsCode, items);
				xml = xmlEntity.getReqXml();
			} else if (type == TYPE_RECOVER) {
				// Restore sends a key factor string taken from the content resolver instead of a
				// token list.
				xmlEntity = new TokenRecoverXmlEntity(Constants.VERSION,
						Constants.PACK_TYPE_RECOVER, Constants.MOBILE_TYPE,
						Constants.gEtpsId_syvoLia,
						CryptUtils.getKeyFactorStr(context
								.getContentResolver()), userID, smsCode);
				xml = xmlEntity.getReqXml();
			} else {
				// Any other type returns a bare entity without sending a request.
				xmlEntity = new BaseXmlEntity();
				return xmlEntity;
			}

			HttpUtils httpUtils = new HttpUtils();
			String responseXml = httpUtils.postData(httpAddr, xml,
					"text/xml", false, 90000);

			BaseRespEntity resp = null;
			if (xmlEntity instanceof TokenBackupXmlEntity) {
				resp = ((TokenBackupXmlEntity) xmlEntity)
						.setRespEntity(responseXml);
			} else {
				resp = ((TokenRecoverXmlEntity) xmlEntity)
						.setRespEntity(responseXml);
			}

			// On a successful restore that returns tokens, the user's stored tokens are replaced
			// as a whole and the list is flagged for reload; the failed and restored serial groups
			// are kept for the message.
			if (resp.getResponseCode() == 0 && type == TYPE_RECOVER) {
				List<TokenEntity> tokens = ((TokenRecoverXmlEntity) xmlEntity)
						.getTokens();
				if (tokens != null && tokens.size() > 0) {
					DatabaseUtils.deleteUserTokenFromDB(context, userID);
					DatabaseUtils.insertTokenList2DB(context, userID, tokens);

					Constants.gDBTokenChanged = true;
				}

				this.tokenFailed = ((TokenRecoverXmlEntity) xmlEntity)
						.getTokenSNGroup();
				this.tokenRecover = ((TokenRecoverXmlEntity) xmlEntity)
						.getRecoverTokenSNGroup();
			}
			// On a successful backup, the expired and restored serial groups are kept for the
			// message.
			if (resp.getResponseCode() == 0 && type == TYPE_BACK_UP) {
				this.tokenExpire = ((TokenBackupXmlEntity) xmlEntity)
						.getTokenSNGroup();
				this.tokenRecover = ((TokenBackupXmlEntity) xmlEntity)
						.getRecoverTokenSNGroup();
			}

			return xmlEntity;
		}

		@Override
		protected void onPostExecute(BaseXmlEntity result) {
			if (mPop != null) {
				mPop.closePopupWindow();
				mPop = null;
			}

			String txt = "";
			// On success, the message is the failure list, else the expired list, else a plain
			// success text; a non-empty restored group is prefixed to it.
			if (result.getResponseCode() == 0) {
				if (type == TYPE_RECOVER) {
					// After a restore, reloads the list, which the background step already flagged
					// as changed.
					getUserTokens();
				}
				if (dialogSMS != null) {
					dialogSMS.dismiss();
					dialogSMS = null;
				}

				if (!CryptUtils.isEmpty(tokenFailed)) {
					txt = String.format(getString(R.string.token_recover_error),
							tokenFailed);
				} else if (!CryptUtils.isEmpty(tokenExpire)) {
					txt = String.format(getString(R.string.token_backup_error),
							tokenExpire);
				} else {
					int resId = 0;
					if (type == TYPE_BACK_UP) {
						resId = R.string.token_backup_success;
					} else if (type == TYPE_RECOVER) {
						resId = R.string.token_recover_success;
					}
					txt = getString(resId);
				}

				if (!CryptUtils.isEmpty(tokenRecover)) {
					txt = String.format(getString(R.string.token_recovers), tokenRecover)
							+ "  " + txt;
				}
			} else {
				txt = ResponseCodeUtils.getText4Res(result.getResponseCode());
				// On failure, the error text is also written into the SMS dialog, which is shown
				// again below.
				dialogSMS.setNoticeText(txt);
			}

			// After a backup that reports restored serials, asks whether to delete them; on
			// confirm, the semicolon-separated serials are removed and the list is reloaded.
			if (result instanceof TokenBackupXmlEntity  && !CryptUtils.isEmpty(tokenRecover)) {
				txt = txt + " 是否删除过期令牌？";
				OnConfirmClickListener listner = new OnConfirmClickListener() {
					
					@Override
					public void onConfirm() {
						DatabaseUtils.deleteTokenListFromDB(context, tokenRecover.split(";"));
						Constants.gDBTokenChanged = true;
						
						getUserTokens();
					}
				};
				
				DialogUtils.showConfirmDialog(context, R.string.pop_notice,
						txt, listner, null);
			} else {
				if (dialogSMS != null) {
					// On success dialogSMS was already dismissed and set to null, so only the
					// failure path shows it again.
					dialogSMS.show();
				}
				Toast.makeText(context, txt, Toast.LENGTH_SHORT).show();
			}

			super.onPostExecute(result);
		}
	}

	/**
	 * A single listener is shared by all etps rows, so the record of shown images lasts as long as
	 * the activity.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		/**
		 * Records every URI already shown, so each image fades in only once.
		 */
		final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Fades the image in over 500 milliseconds.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
