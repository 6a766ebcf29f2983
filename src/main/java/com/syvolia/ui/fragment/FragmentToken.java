/*
 * Shows the user's tokens and the etps entries that can issue new ones in a single list, and runs
 * the per-token actions and the backup and restore of tokens. Tokens come from the local database
 * through getUserTokens, which rereads only while the global Constants.gDBTokenChanged flag is
 * set. Etps entries come from the database or from GetEtpsTask, which posts an XML request and
 * stores the reply. ListViewAdapter draws tokens first, then a header row, then etps entries, and
 * tapping a token toggles its action row through currentPosition and prePosition. The add menu
 * either starts EtpsListActivity or opens an SMS dialog that runs BackupTask, whose result updates
 * the database and the list.
 */
package com.syvolia.ui.fragment;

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
import com.syvolia.ui.ActiveTokenActivity;
import com.syvolia.ui.EtpsListActivity;
import com.syvolia.ui.MainActivity;
import com.syvolia.ui.TokenInfoActivity;
import com.syvolia.ui.base.BaseFragment;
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

public class FragmentToken extends BaseFragment {

    /**
     * Inflated once and kept across onCreateView calls, so the same view tree is reused each time
     * the view is created.
     */
    private View parentView;

    private SwipeRefreshLayout swip;

    /**
     * Full-size layer behind the add menu; tapping it closes the menu.
     */
    private View viewAddMenu;
    
    private Button btnAdd;
    private Button btnAccount;

    private ListView listAddMenu;

    private ListView listTokens;

    /**
     * Token rows shown first in listTokens. getUserTokens replaces the whole list, so no other
     * code should keep a reference to an old one.
     */
    private List<TokenEntity> tokens = new ArrayList<TokenEntity>();
    /**
     * Etps rows shown after the header row; read from the database in onCreate and replaced by
     * GetEtpsTask on a code-0 reply. ListViewAdapter.getCount reads its size, so it must not be
     * null by then.
     */
    private List<EtpsEntity> etps;
    private ListViewAdapter adapterTokens;
    /**
     * Index of the token row tapped last. addListener sets it to 0 so the first token opens
     * expanded, and removeItem resets it and prePosition to -1.
     */
    private int currentPosition = -1;
    /**
     * The row tapped before the current one. When it equals currentPosition, the same row was
     * tapped twice and is drawn collapsed.
     */
    private int prePosition = -1;
    /**
     * Whether the user has a stored PIN, refreshed in reflashView. Together with a token's limit
     * it decides whether an action asks for the PIN first.
     */
    private boolean isPIN;

    /**
     * Kept as a field so BackupTask can dismiss it, show it again or write a notice into it after
     * the request finishes.
     */
    private SMSDialog dialogSMS;
    /**
     * Set by showAuthChallenge and read by onActivityResult and showChallengeCode, so a scan
     * result always goes to the dialog of the last challenge action.
     */
    private AuthChallengeDialog challengeDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forces the first getUserTokens call to read the database, even if an earlier instance
        // already cleared the flag.
        Constants.gDBTokenChanged = true;
        etps = DatabaseUtils.readEtpsFromDB(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        LogUtils.v(getClass().getSimpleName() + ":onCreateView");
        if (parentView == null) {
            parentView = inflater
                    .inflate(R.layout.fragment_token_list, container, false);
        }
        // A retained view may still be attached to the container from an earlier view creation;
        // detaching it avoids returning a view that already has a parent.
        ViewGroup parent = (ViewGroup) parentView.getParent();
        if (parent != null) {
            parent.removeView(parentView);
        }
        // initView must run first because it creates swip and the adapter that getUserTokens uses;
        // addListener runs last and sets currentPosition to 0.
        initView(parentView);
        getUserTokens();
        initEtpsList();
        addListener();
        return parentView;
    }

    private void initEtpsList() {
        // Requests the etps list when no request has succeeded yet in this process, or when the
        // database held no entries.
        if (!Constants.gEtpsLoad || etps == null || etps.size() <= 0) {
            loadEpts();
        }
    }

    private void initView(View view) {
        swip = (SwipeRefreshLayout) findViewById(view, R.id.tl_token_list);
        swip.setColorScheme(R.color.white, R.color.yellow,
                R.color.white, R.color.yellow);
        btnAdd = (Button) findViewById(view, R.id.tl_right_btn);
        btnAccount = (Button) findViewById(view, R.id.tl_btn_account);

        viewAddMenu = findViewById(view, R.id.tl_add_view);

        List<MenuAddItem> items = new ArrayList<MenuAddItem>();
        // The first item opens EtpsListActivity. The two items with a null action are told apart
        // by position in MenuAddAdapter (1 for backup, otherwise recover), so their order must
        // stay.
        items.add(new MenuAddItem(EtpsListActivity.class, "新增云密码", R.drawable.icon));
        items.add(new MenuAddItem(null, "备份云密码", R.drawable.icon));
        items.add(new MenuAddItem(null, "恢复云密码", R.drawable.icon));
        listAddMenu = (ListView) view.findViewById(R.id.tl_add_list);
        listAddMenu.setAdapter(new MenuAddAdapter(items, getActivity()));

        listTokens = (ListView) findViewById(view, android.R.id.list);
        adapterTokens = new ListViewAdapter(getActivity());
        listTokens.setAdapter(adapterTokens);
    }

    private void addListener() {
        btnAdd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the menu: opens it when hidden, closes it otherwise.
                menuRightVisable(viewAddMenu.getVisibility() == View.GONE);
            }
        });

        btnAccount.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                jump2Me();
            }
        });

        viewAddMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                menuRightVisable(false);
            }
        });

        swip.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // getUserTokens stops the refresh indicator itself. GetEtpsTask stops it again
                // when loadEpts actually starts a request.
                getUserTokens();
                loadEpts();
            }
        });

        listTokens.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Rows below tokens.size() are tokens and toggle their action row. Example
                // starting from currentPosition 0 and prePosition -1: tapping 0 sets prePosition
                // to 0, both match and the row collapses; tapping 0 again sets prePosition back to
                // -1 and the row opens; tapping 1 instead gives prePosition 0 and currentPosition
                // 1, which opens row 1 and closes row 0.
                if (position < tokens.size()) {
                    prePosition = prePosition == currentPosition ? -1
                            : currentPosition;
                    currentPosition = position;
                    adapterTokens.notifyDataSetChanged();
                } else if (position != tokens.size()) {
                    int tokenNum = DatabaseUtils.readTokenCountFromDB(getActivity(), userID);
                    // The same limit on stored tokens is checked again in MenuAddAdapter before
                    // EtpsListActivity opens.
                    if (tokenNum >= Constants.gMaxTokenCount) {
                        String info = String.format(getString(R.string.pop_token_num),
                                Constants.gMaxTokenCount);
                        DialogUtils.showMsgDialog(getActivity(), R.string.pop_notice, info, null);
                    } else {
                        Bundle bundle = new Bundle();
                        // The selected etps entry is passed to ActiveTokenActivity under "etps".
                        bundle.putSerializable("etps", etps.get(position - tokens.size() - 1));
                        openActivity(ActiveTokenActivity.class, bundle);
                    }
                }
            }
        });
        // Runs after the click listener is set; with prePosition at -1, this makes the first token
        // row open expanded.
        currentPosition = 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on resume unless isParantResume() returns true.
        if(!isParantResume()){
            reflashView();    
        }        
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Refreshes each time the fragment becomes visible again.
        if(!hidden){
            reflashView();
        }
        super.onHiddenChanged(hidden);
    }
    private void reflashView(){
        // A stored PIN count above zero means the user has a PIN, so tokens with a limit above
        // zero ask for it before any action.
        isPIN = DatabaseUtils.readPINFromDB(getActivity(), userID) > 0;
        getUserTokens();
        // Closes the add menu at once, without animation, whenever the view is refreshed.
        viewAddMenu.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with result code 10 is handled, reading the scan from the "barcode"
        // extra; other results are ignored. challengeDialog must already have been set by
        // showAuthChallenge.
        if (requestCode == 1 && resultCode == 10) {
            String qrCodeInfo = data.getStringExtra("barcode");
            LogUtils.v("barcode: " + qrCodeInfo);
            if(qrCodeInfo == null){
                Toast.makeText(getActivity(), R.string.qrcode_scan_error, Toast.LENGTH_SHORT).show();
            } else{
                challengeDialog.setChallengeCode(qrCodeInfo);
                showChallengeCode();
            }
        }
    }

    private void showChallengeCode() {
        String challenge = challengeDialog.getChallengeCode();
        // An empty challenge leaves the challenge dialog open with a notice, so the user can enter
        // or scan one again.
        if (CryptUtils.isEmpty(challenge)) {
            Toast.makeText(getActivity(), R.string.token_challenge_notice,
                    Toast.LENGTH_SHORT).show();
        } else {
            challengeDialog.dismiss();
            Intent intent = new Intent();
            // Reuses the bundle of the challenge dialog, which holds the token from
            // getBundleByPosition, and adds the challenge and the response mode for
            // AuthPassCodeDialog.
            Bundle bundle = challengeDialog.getBundle();
            bundle.putString("challenge", challenge);
            bundle.putInt("authMode", Constants.AUTH_RESPONSE);
            intent.putExtras(bundle);
            AuthPassCodeDialog dialog = new AuthPassCodeDialog(getActivity(), bundle);
            dialog.setTitleID(R.string.aut_code_challenge_title).setOkText(R.string.aut_adjust)
                    .setCancelText(R.string.app_close).show();
        }
    }

    private void getUserTokens() {
        // The flag is global, so any code that writes tokens to the database sets it and the next
        // call here rereads. It is cleared before the read.
        if (Constants.gDBTokenChanged || tokens == null) {
            Constants.gDBTokenChanged = false;
            tokens = DatabaseUtils.readTokenItemFromDB(getActivity(), userID);
            // With no tokens the user is sent to MainActivity through jump2Me; the adapter is
            // still notified afterwards.
            if (tokens == null || tokens.size() <= 0) {
                jump2Me();
            }
            adapterTokens.notifyDataSetChanged();
        }
        // Ends a pull-to-refresh even when no reread was needed.
        if (swip.isRefreshing()) {
            swip.setRefreshing(false);
        }
    }
    private void loadEpts(){
        // Once a code-0 reply has set Constants.gEtpsLoad, no further request is made, so a
        // pull-to-refresh does not fetch the etps list again.
        if(!Constants.gEtpsLoad) {
            String httpAddr = Constants.OOAC_URL_HOST + "/" + Constants.OOAC_URL_EPTS;
            new GetEtpsTask().execute(httpAddr);
        }      
    }
    /**
     * Posts an XML request for the etps list on a worker thread and applies the reply on the UI
     * thread.
     */
    class GetEtpsTask extends AsyncTask<String, Integer, EtpsXmlEntity> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected EtpsXmlEntity doInBackground(String... params) {
            EtpsXmlEntity eptsXml = new EtpsXmlEntity(Constants.VERSION,
                    Constants.PACK_TYPE_ETPS, Constants.MOBILE_TYPE);
            String xml = eptsXml.getReqXml();

            HttpUtils httpUtils = new HttpUtils();
            // Posts the request XML as text/xml to the address given in execute; the reply is
            // parsed by setRespEntity into the same entity.
            String responseXml = httpUtils.postData(params[0], xml, "text/xml", false);

            eptsXml.setRespEntity(responseXml);
            return eptsXml;
        }

        @Override
        protected void onPostExecute(EtpsXmlEntity result) {
            // Stops the refresh indicator whatever the outcome.
            if(swip.isRefreshing()){
                swip.setRefreshing(false);
            }
            List<EtpsEntity> etps = result.getEtps();
            int responseCode = result.getResponseCode();
            // A code of -100, or a missing or empty list, is reported as a network failure. Only
            // code 0 stores the list; any other code shows the text that ResponseCodeUtils maps it
            // to.
            if (responseCode == -100 || (etps == null || result.getEtpsNum() <= 0)) {
                Toast.makeText(getActivity(), R.string.etps_list_net_failed, Toast.LENGTH_SHORT)
                        .show();
            } else {
                if (responseCode == 0) {
                    // Marks the list as loaded for the whole process, so initEtpsList and loadEpts
                    // stop requesting it.
                    Constants.gEtpsLoad = true;
                    // The field must be replaced before notifying, because the adapter reads etps
                    // directly.
                    FragmentToken.this.etps = etps;
                    // Also saves the list, so the next onCreate finds it in the database.
                    DatabaseUtils.updateEtpsFromDB(getActivity(), etps);
                    ((BaseAdapter) listTokens.getAdapter()).notifyDataSetChanged();
                } else {
                    Toast.makeText(getActivity(), ResponseCodeUtils.getText4Res(responseCode),
                            Toast.LENGTH_SHORT).show();
                }
            }
            super.onPostExecute(result);
        }

    }
    /**
     * Shows or hides the add menu by animating the list with TransAlphaAnimation. When showing,
     * the views become visible before the animation starts so it can be seen. When hiding, they
     * stay visible until the animation ends; otherwise the list would vanish at once.
     */
    private void menuRightVisable(boolean flag) {

        final int visiable = flag ? View.VISIBLE : View.GONE;
        final TransAlphaAnimation animSet = new TransAlphaAnimation(true);
        animSet.build(flag);
        if (flag) {
            listAddMenu.setVisibility(visiable);
            viewAddMenu.setVisibility(visiable);
            listAddMenu.startAnimation(animSet);
        } else {
            animSet.setAnimationListener(new AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    listAddMenu.setVisibility(visiable);
                    viewAddMenu.setVisibility(visiable);
                }
            });
            listAddMenu.startAnimation(animSet);
        }
    }

    /**
     * One add-menu entry: the activity it opens (or null for entries handled by position), plus
     * its label and icon id.
     */
    class MenuAddItem {
        public Class<? extends Activity> action;
        public String text;
        public int iconId;

        public MenuAddItem() {

        }

        public MenuAddItem(Class<? extends Activity> action, String text, int iconId) {
            this.action = action;
            this.text = text;
            this.iconId = iconId;
        }

    }

    /**
     * Adapter for the add menu. Each row carries its own click handler instead of using an item
     * click listener on the list.
     */
    public class MenuAddAdapter extends BaseAdapter {

        private List<MenuAddItem> items;
        private LayoutInflater lf;

        MenuAddAdapter(List<MenuAddItem> items, Context context) {
            // A null list becomes an empty one, so getCount returns 0 instead of failing.
            this.items = items == null ? new ArrayList<MenuAddItem>() : items;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is not reused; the menu holds
            // three entries.
            View viewRoot = lf.inflate(R.layout.item_add_menu, null);
            TextView tv = (TextView) viewRoot.findViewById(R.id.mAddListText);
            tv.setText(items.get(position).text);
            viewRoot.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the menu first through the backdrop's click handler, which animates
                    // it out.
                    viewAddMenu.performClick();
                    // For the EtpsListActivity entry, the action is refused once the user's stored
                    // token count reaches Constants.gMaxTokenCount; otherwise control falls
                    // through to openActivity below.
                    if(items.get(position).action == EtpsListActivity.class){
                        int tokenNum = DatabaseUtils.readTokenCountFromDB(getActivity(), userID);
                        if (tokenNum >= Constants.gMaxTokenCount) {
                            String info = String.format(getString(R.string.pop_token_num),
                                    Constants.gMaxTokenCount);
                            DialogUtils.showMsgDialog(getActivity(), R.string.pop_notice, info, null);
                            return;
                        }
                    } else if(items.get(position).action == null) {
                        if (dialogSMS != null) {
                            dialogSMS.dismiss();
                            dialogSMS = null;
                        }
                        dialogSMS = new SMSDialog(getActivity(), userID);
                        dialogSMS.setConfirmListener(new OnConfirmClickListener() {
                            @Override
                            public void onConfirm() {
                                String code = dialogSMS.getSmsCode();
                                // An empty SMS code does nothing and leaves the dialog open.
                                // Position 1 selects the backup address and task type; any other
                                // null-action entry selects recover. The dialog is only hidden
                                // here, because BackupTask later shows it again or dismisses it.
                                if (!CryptUtils.isEmpty(code)) {
                                    String url = Constants.OOAC_URL_HOST
                                            + "/"
                                            + (position == 1 ? Constants.OOAC_URL_BACKUP
                                                    : Constants.OOAC_URL_RECOVER);
                                    new BackupTask(position == 1 ? BackupTask.TYPE_BACK_UP
                                            : BackupTask.TYPE_RECOVER).execute(url, code);
                                    dialogSMS.hide();

                                }
                            }
                        }).show();
                        // Returning here keeps openActivity from running with a null class.
                        return;
                    }
                    Bundle bundle = new Bundle();
                    // The started activity receives the menu position under "position".
                    bundle.putInt("position", position);
                    openActivity(items.get(position).action, bundle);
                }
            });
            return viewRoot;
        }

    }

    /**
     * Adapter over tokens and etps together. Rows 0 to tokens.size()-1 are tokens, row
     * tokens.size() is a header, and the remaining rows are etps entries.
     */
    public class ListViewAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;

        public ListViewAdapter(Context c) {
            this.context = c;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // One extra row for the header; for example, 2 tokens and 3 etps entries give 6 rows.
            return tokens.size() + etps.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // Returns the token, an empty string for the header, or the etps entry at the same
            // offset that onItemClick uses.
            return position < tokens.size() ? tokens.get(position) : position == tokens.size() ? ""
                    : etps.get(position - tokens.size() - 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Deletes the token by serial number from the database and from the in-memory list;
         * positions at or past tokens.size() are ignored. It also sets the global flag so other
         * readers reload, sends the user to MainActivity when the last token is gone, and clears
         * both positions so no row stays expanded.
         */
        public void removeItem(int position) {
            if(position < tokens.size()) {
                String sn = tokens.get(position).getTokenSN();
                DatabaseUtils.deleteTokenItemFromDB(context, sn);
                Constants.gDBTokenChanged = true;
                tokens.remove(position);
                if(tokens.size() <= 0){
                    jump2Me();
                }
                currentPosition = prePosition = -1;
                notifyDataSetChanged();
            }            
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Etps rows receive a position relative to the header, so 0 in getEtpsView means the
            // header itself.
            return position < tokens.size() ? getTokensView(position, convertView, parent)
                    : getEtpsView(position - tokens.size(), convertView);
        }

        private View getTokensView(int position, View convertView, ViewGroup parent) {
            TokensViewHolder holder;
            // The tag check is needed because convertView may come from the header or an etps row.
            // The header has no tag, and an etps row holds an EtpsViewHolder.
            if (convertView != null && convertView.getTag() instanceof TokensViewHolder) {
                holder = (TokensViewHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.item_token_list, parent, false);

                holder = new TokensViewHolder();
                holder.imgIcon = (ImageView) convertView.findViewById(R.id.tli_image);
                holder.imgPoint = (ImageView) convertView.findViewById(R.id.tli_btn_right);
                holder.tokenSN = (TextView) convertView.findViewById(R.id.tli_SN);
                holder.tokenName = (TextView) convertView.findViewById(R.id.tli_name);
                holder.linearLayout = convertView.findViewById(R.id.tli_layout_menu);
                holder.tokencodeLinearLayout = convertView.findViewById(R.id.tli_tokencode);
                holder.challengeLinearLayout = convertView.findViewById(R.id.tli_challenge);
                holder.manageLinearLayout = convertView.findViewById(R.id.tli_manage);
                holder.deleteLinearLayout = convertView.findViewById(R.id.tli_delete);
                convertView.setTag(holder);
            }

            // Cases in order: a row tapped twice collapses; the current row expands and gets its
            // action listeners; the previous row and all other rows collapse. Only the expanded
            // row ever gets listeners.
            if (currentPosition == prePosition && currentPosition == position) {
                holder.linearLayout.setVisibility(View.GONE);
                holder.imgPoint.setBackgroundResource(R.drawable.icon_down);
            } else if (currentPosition == position) {
                holder.linearLayout.setVisibility(View.VISIBLE);
                holder.imgPoint.setBackgroundResource(R.drawable.icon_up);
                // The listeners capture this position. Rows are redrawn after each tap, so a
                // reused view gets new listeners the next time it expands.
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
                // Token logos load with the token drawable as a placeholder and without the
                // fade-in listener that etps rows use.
                ImageLoaderUtil.loadImageAsync(holder.imgIcon, imageUrl, getResources().getDrawable(
                        R.drawable.token), options);
                holder.tokenSN.setText(serial);
                holder.tokenName.setText(name);
            }

            return convertView;
        }

        /**
         * Here position is relative to the header: 0 builds the header row in code, and any other
         * value n maps to etps.get(n - 1).
         */
        private View getEtpsView(int position, View convertView){
            String imageUrl;
            String name;
            if(position == 0){
                LinearLayout layout = new LinearLayout(getActivity());
                AbsListView.LayoutParams abl = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
                ViewGroup.LayoutParams lp = new  ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                layout.setLayoutParams(abl);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                TextView txtView = new TextView(getActivity());
                txtView.setLayoutParams(lp);
                txtView.setPadding(20, 30, 0, 20);
                txtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                txtView.setText("新增云密码：");
                txtView.setTextColor(Color.BLACK);
                layout.addView(txtView);
                // The header row is disabled, and onItemClick also ignores its position.
                layout.setEnabled(false);
                return layout;
            } else{
                EtpsViewHolder vh;
                if(convertView != null && convertView.getTag() instanceof EtpsViewHolder){
                    vh = (EtpsViewHolder) convertView.getTag();                    
                } else{
                     convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_etps_list, null);
                     vh = new EtpsViewHolder();
                     vh.imgV = (ImageView) convertView.findViewById(R.id.item_etps_icon);
                     vh.txtV = (TextView) convertView.findViewById(R.id.item_etps_name);
                     vh.txtUse = (TextView) convertView.findViewById(R.id.item_etps_use);
                     convertView.setTag(vh);
                }
                EtpsEntity item = etps.get(position - 1);
                imageUrl = item.getLogoUrl();
                String use = item.getUse();
                name = item.getName();
                // An empty use text is replaced with a resource string, so the field never shows
                // blank.
                if(CryptUtils.isEmpty(use)){
                    use = getString(R.string.etps_use_empty);
                }
                vh.txtV.setText(name);
                vh.txtUse.setText(use);
                // Etps logos fade in only on their first display, through animateFirstListener.
                ImageLoaderUtil.loadImageAsync(vh.imgV, imageUrl, getResources().getDrawable(
                        R.drawable.token), options, animateFirstListener);
                return convertView;
            }
        }
        /**
         * One listener per adapter, so every etps row shares the same record of URIs already
         * displayed.
         */
        private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

        /**
         * Attaches the four action handlers of an expanded token row. Each action first asks for
         * the PIN when the token's limit is above zero and the user has a PIN, and runs only after
         * the PIN dialog confirms; otherwise it runs at once.
         */
        private void addListener(final int position, final TokensViewHolder holder) {
            holder.tokencodeLinearLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tokens.get(position).getLimit() > 0 && isPIN) {
                        new PINDialog(context, userID, PINDialog.MODE_CHECK).setTitleID(R.string.token_pwd_enter).showOneBtn(BaseDialog.BUTTON_CANCEL)
                                .setConfirmListener(new OnConfirmClickListener() {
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

            holder.challengeLinearLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tokens.get(position).getLimit() > 0 && isPIN) {
                        new PINDialog(context, userID, PINDialog.MODE_CHECK).setTitleID(R.string.token_pwd_enter)
                                .showOneBtn(BaseDialog.BUTTON_CANCEL).setConfirmListener(new OnConfirmClickListener() {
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
                        new PINDialog(context, userID, PINDialog.MODE_CHECK).setTitleID(R.string.token_pwd_enter)
                                .showOneBtn(BaseDialog.BUTTON_CANCEL).setConfirmListener(new OnConfirmClickListener() {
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
                    // On the PIN path, a confirmed PIN deletes the token straight away. Without a
                    // PIN, a confirmation dialog asks first. In both cases the dialog is dismissed
                    // after removeItem.
                    if (tokens.get(position).getLimit() > 0 && isPIN) {
                        final PINDialog dialog = new PINDialog(context, userID, PINDialog.MODE_CHECK);
                        dialog.setTitleID(R.string.token_pwd_enter).showOneBtn(BaseDialog.BUTTON_CANCEL).setConfirmListener(new OnConfirmClickListener() {
                            @Override
                            public void onConfirm() {
                                adapterTokens.removeItem(position);
                                dialog.dismiss();
                            }
                        }).show();
                    } else {
                        final ComfirmDialog dialog = new ComfirmDialog(getActivity());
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

        /**
         * Puts the token under "token"; a null entry gives an empty bundle.
         */
        private Bundle getBundleByPosition(int position) {
            Bundle bundle = new Bundle();
            TokenEntity item = tokens.get(position);
            if (item != null) {
                bundle.putSerializable("token", item);
            }
            return bundle;
        }

        /**
         * Dynamic-code mode, so the challenge is set to an empty string.
         */
        private void showAuthPass(int position) {
            Bundle bundle = getBundleByPosition(position);
            bundle.putInt("authMode", Constants.AUTH_DYNAMIC);
            bundle.putString("challenge", "");
            AuthPassCodeDialog dialog = new AuthPassCodeDialog(getActivity(), bundle);
            dialog.showAD();
            dialog.setTitleID(R.string.dynamic_code).setOkText(R.string.aut_adjust)
                    .setCancelText(R.string.app_close).show();
        }

        /**
         * Stores the dialog in the field so a later scan result from onActivityResult reaches it;
         * confirming reads its challenge through showChallengeCode. The dialog receives this
         * fragment as well as the activity.
         */
        private void showAuthChallenge(int position) {
            Bundle bundle = getBundleByPosition(position);
            challengeDialog = new AuthChallengeDialog(getActivity(), FragmentToken.this, bundle);
            challengeDialog.setTitleID(R.string.challenge_response).setCancelText(R.string.app_close)
                    .setOkText(R.string.app_ok).setConfirmListener(new OnConfirmClickListener() {
                        @Override
                        public void onConfirm() {
                            showChallengeCode();
                        }
                    }).show();
        }

        private void showManage(int position){
            Bundle bundle = getBundleByPosition(position);
            // TokenInfoActivity receives the token bundle from getBundleByPosition.
            openActivity(TokenInfoActivity.class, bundle);
        }

        /**
         * The views of one token row, kept in the row's tag for reuse.
         */
        class TokensViewHolder {

            ImageView imgPoint;
            ImageView imgIcon;
            TextView tokenName;
            TextView tokenSN;
            View tokencodeLinearLayout;
            View challengeLinearLayout;
            View manageLinearLayout;
            View deleteLinearLayout;
            View linearLayout;
        }
        //For etps
        class EtpsViewHolder{
            public ImageView imgV;
            public TextView txtV;
            public TextView txtUse;
        }
    }

    /**
     * Opens MainActivity with position 4. Used by the account button and when the user has no
     * tokens left.
     */
    private void jump2Me(){
        Bundle bundle = new Bundle();
        bundle.putInt("position", 4);
        openActivity(MainActivity.class, bundle);
    }

    /**
     * Runs a backup or recover request, given the URL and SMS code in execute, and shows a
     * progress popup while it runs. Its fields are written in doInBackground and read in
     * onPostExecute.
     */
    class BackupTask extends AsyncTask<String, Integer, BaseXmlEntity> {

        public static final int TYPE_BACK_UP = 0;
        public static final int TYPE_RECOVER = 1;

        private int type;

        /**
         * Serial-number groups from a code-0 reply, used only to build the final message.
         * tokenRecover also drives the delete prompt after a backup.
         */
        private String tokenExpire;
        private String tokenRecover;

        private String tokenFailed;

        private ProgressPopUpWindow mPop;

        public BackupTask(int type) {
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            // Any other type leaves resId at 0.
            int resId = 0;
            if (type == TYPE_BACK_UP) {
                resId = R.string.token_backup_doing;
            } else if (type == TYPE_RECOVER) {
                resId = R.string.token_recover_doing;
            }
            mPop = new ProgressPopUpWindow(getActivity());
            mPop.showProgPopUp(getString(resId));
            super.onPreExecute();
        }

        @Override
        protected BaseXmlEntity doInBackground(String... params) {
            String url = params[0];
            String smsCode = params[1];
            BaseXmlEntity xmlEntity;
            String responseXml;
            String xml;
            HttpUtils httpUtils;
            BaseRespEntity resp;
            // A backup sends the etps id, name and serial number of each token the user has
            // stored.
            if (type == TYPE_BACK_UP) {

                List<TokenEntity> tokens = DatabaseUtils.readTokenItemFromDB(getActivity(),
                        userID);
                List<TokenBackupItemEntity> items = new ArrayList<TokenBackupItemEntity>();
                for (TokenEntity tokenInfo : tokens) {
                    items.add(new TokenBackupItemEntity(tokenInfo.getEtpsId(), tokenInfo.getName(),
                            tokenInfo.getTokenSN()));
                }

                xmlEntity = new TokenBackupXmlEntity(Constants.VERSION, Constants.PACK_TYPE_BACKUP,
                        Constants.MOBILE_TYPE, Constants.gEtpsId_syvoLia, userID, smsCode, items);
                xml = xmlEntity.getReqXml();
            } else if (type == TYPE_RECOVER) {

                // A recover sends a key-factor string from CryptUtils and the SMS code, with no
                // token list.
                xmlEntity = new TokenRecoverXmlEntity(Constants.VERSION,
                        Constants.PACK_TYPE_RECOVER, Constants.MOBILE_TYPE,
                        Constants.gEtpsId_syvoLia, CryptUtils.getKeyFactorStr(getActivity()
                                .getContentResolver()), userID, smsCode);
                xml = xmlEntity.getReqXml();
            } else {
                // An unknown type returns an empty entity without making any request.
                xmlEntity = new BaseXmlEntity();
                return xmlEntity;
            }
            httpUtils = new HttpUtils();
            responseXml = httpUtils.postData(url, xml, "text/xml", false, 90000);

            if (xmlEntity instanceof TokenBackupXmlEntity) {
                resp = ((TokenBackupXmlEntity) xmlEntity).setRespEntity(responseXml);
            } else {
                resp = ((TokenRecoverXmlEntity) xmlEntity).setRespEntity(responseXml);
            }

            // On a code-0 recover, the user's stored tokens are replaced by the returned ones, but
            // only when at least one came back, so an empty reply leaves the database unchanged.
            if (resp.getResponseCode() == 0 && type == TYPE_RECOVER) {
                List<TokenEntity> tokens = ((TokenRecoverXmlEntity) xmlEntity).getTokens();
                if (tokens != null && tokens.size() > 0) {
                    DatabaseUtils.deleteUserTokenFromDB(getActivity(), userID);    //删除之前该用户下的令牌
                    DatabaseUtils.insertTokenList2DB(getActivity(), userID, tokens);
                    Constants.gDBTokenChanged = true;
                }
                tokenFailed = ((TokenRecoverXmlEntity) xmlEntity).getTokenSNGroup();
                tokenRecover = ((TokenRecoverXmlEntity) xmlEntity).getRecoverTokenSNGroup();
            }
            if (resp.getResponseCode() == 0 && type == TYPE_BACK_UP) {
                // Both groups are read only after a code-0 backup reply; otherwise they stay null
                // and count as empty in onPostExecute.
                tokenExpire = ((TokenBackupXmlEntity) xmlEntity).getTokenSNGroup();
                tokenRecover = ((TokenBackupXmlEntity) xmlEntity).getRecoverTokenSNGroup();
            }
            return xmlEntity;
        }

        @Override
        protected void onPostExecute(BaseXmlEntity result) {
            // The popup is closed first, so it is gone before any message appears.
            if (mPop != null) {
                mPop.closePopupWindow();
                mPop = null;
            }
            String txt;
            // On success, the message is chosen in this order: failed recoveries, then expired
            // backups, then a plain success text. A tokenRecover group is placed in front of
            // whichever one was chosen.
            if (result.getResponseCode() == 0) {
                if (type == TYPE_RECOVER) {
                    // Only the restore changed the database, so the list is reread here.
                    getUserTokens();
                }
                // A successful request closes the SMS dialog for good. A failed one keeps the
                // dialog and writes the error into it, so it is shown again below for another try.
                if (dialogSMS != null) {
                    dialogSMS.dismiss();
                    dialogSMS = null;
                }
                if (!CryptUtils.isEmpty(tokenFailed)) {
                    txt = String.format(getString(R.string.token_recover_error), tokenFailed);
                } else if (!CryptUtils.isEmpty(tokenExpire)) {
                    txt = String.format(getString(R.string.token_backup_error), tokenExpire);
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
                    txt = String.format(getString(R.string.token_recovers), tokenRecover) + "  "
                            + txt;
                }
            } else {
                txt = ResponseCodeUtils.getText4Res(result.getResponseCode());
                dialogSMS.setNoticeText(txt);
            }
            // After a backup that reported a tokenRecover group, the user is asked whether to
            // delete those tokens. On confirm, the group is split on ";" into serial numbers,
            // deleted, the flag is set and the list reread.
            if (result instanceof TokenBackupXmlEntity && !CryptUtils.isEmpty(tokenRecover)) {
                txt += " 是否删除过期令牌？";
                OnConfirmClickListener listner = new OnConfirmClickListener() {
                    @Override
                    public void onConfirm() {
                        DatabaseUtils
                                .deleteTokenListFromDB(getActivity(), tokenRecover.split(";"));
                        Constants.gDBTokenChanged = true;
                        getUserTokens();
                    }
                };
                DialogUtils.showConfirmDialog(getActivity(), R.string.pop_notice, txt, listner, null);
            } else {
                // Shows the SMS dialog again, since onConfirm only hid it; it still exists only
                // after a failure.
                if(dialogSMS != null) {
                    dialogSMS.show();
                }
                Toast.makeText(getActivity(), txt, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }
    /**
     * Fades an image in over 500 ms the first time its URI loads; later loads of the same URI show
     * without the fade.
     */
    class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * URIs that have already faded in. Entries are never removed, so the list holds one entry
         * per distinct URI seen.
         */
        final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

}
