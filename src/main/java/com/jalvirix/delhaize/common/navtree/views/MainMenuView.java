/*
 * Builds the side menu: a header that shows either login and register buttons or the logged-in
 * user's name and email, above an AccordionView fed from the menu data set of the shared
 * TreeMenuManager. Both header parts come from ViewStubs and are inflated only the first time they
 * are needed. While attached to a window, the view is registered on the Otto bus, and each
 * subscribed event posts refresh() to mHandler. refresh switches the header by login state and
 * lets the accordion redraw only if its data changed. Header clicks become
 * MainMenuItemSelectedEvent posts rather than being handled here.
 */
package com.jalvirix.delhaize.common.navtree.views;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.navtree.AppMenu;
import com.jalvirix.delhaize.common.navtree.MenuCellListFactory;
import com.jalvirix.delhaize.common.navtree.NData;
import com.jalvirix.delhaize.common.navtree.TreeMenuManager;
import com.jalvirix.delhaize.common.navtree.otto.events.MainMenuItemSelectedEvent;
import com.jalvirix.delhaize.common.navtree.otto.events.MenuDataSetHasChangedEvent;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.jalvirix.delhaize.common.network.otto.user.GetUserDetailsCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.user.LanguageChangedEvent;
import com.jalvirix.delhaize.common.network.otto.user.UpdateUserDetailsCompleteEvent;
import com.jalvirix.delhaize.common.sharedprefs.SessionSharedPrefs;
import com.jalvirix.delhaize.common.utils.Utils;
import com.squareup.otto.Subscribe;

import eu.jalvirix.androidlab.ui.treenav.adapter.CommandTreeNode;
import eu.jalvirix.androidlab.ui.treenav.adapter.TreeAdapter;

import java.util.List;

public class MainMenuView extends LinearLayout{

	private View rootView;
	private AccordionView mAccordionView;
	private View mUserInfoView;
	private View mLoginFrameView; 
	private View mLoginButton;
	private View mRegisterButton;
	private TextView mUserNameText;
	private TextView mUserEmailText;
	private TreeAdapter<NData> mAccordionAdapter;
	private List<CommandTreeNode<NData>> mMenuListItems;
	
	/**
	 * Created on the thread that builds the view, so the refresh() calls posted by the event
	 * handlers run on that thread's looper.
	 */
	private final Handler mHandler = new Handler();
	private final Context mAppContext;
	private final UserModel mUserModel;
	
	public MainMenuView(Context context) {
		super(context);
		mAppContext = context.getApplicationContext();
		// The application context must be a BaseDelhaizeApplication, which supplies the shared
		// UserModel.
		mUserModel = (UserModel) ((BaseDelhaizeApplication)mAppContext).getModel(UserModel.class);
		initialiseLayout();
	}

	private void initialiseLayout() {
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundResource(android.R.color.white);
		
		// With this view as the root, View.inflate attaches the layout and returns this view, so
		// rootView and this are the same object.
		rootView = inflate(mAppContext, R.layout.main_menu_view, this);
		mAccordionView = (AccordionView) rootView.findViewById(R.id.accordion_view);
		// Only the header for the current login state is inflated now; the other stub stays
		// uninflated until refresh needs it.
		if(!mUserModel.isLoggedIn()){
			loginFrameLazyLoad();
		}else{
			userInfoLazyLoad();
		}
		initAccordionView();
	}

	private void initAccordionView() {
		TreeMenuManager treeMenuMngr = TreeMenuManager.getSharedInstance(mAppContext);
		mMenuListItems = treeMenuMngr.getMenuDataSet();
		// setAdapter draws at once, so the manager's list must already hold at least one item.
		mAccordionAdapter = new TreeAdapter<NData>(mAppContext, new MenuCellListFactory(), mMenuListItems);
		
		mAccordionView.setAdapter(mAccordionAdapter);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registration follows attachment, so bus events arrive only while the view is in a
		// window, and each register is paired with the unregister on detach.
		BusProvider.getInstance().register(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		BusProvider.getInstance().unregister(this);
	}
	
	/** Lazily inflates the login frame view and attaches the needed listeners
	 */
	public void loginFrameLazyLoad(){
		// A ViewStub can be inflated only once and then leaves the hierarchy, so the null check
		// keeps later calls from looking it up again.
		if(mLoginFrameView == null && rootView != null){
			mLoginFrameView = ((ViewStub) rootView.findViewById(R.id.stub_login_frame)).inflate();
			mLoginButton = mLoginFrameView.findViewById(R.id.login_button);
			mRegisterButton = mLoginFrameView.findViewById(R.id.register_button);
			
			mLoginButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The button only announces the choice; navigation is left to the bus
					// subscribers.
					BusProvider.getInstance().post(new MainMenuItemSelectedEvent(AppMenu.MainMenu.LOGIN));
				}
			});
			
			mRegisterButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BusProvider.getInstance().post(new MainMenuItemSelectedEvent(AppMenu.MainMenu.REGISTRATION));
				}
			});
		}
	}

	/** Lazily inflates the user info view and attaches the needed listeners
	 */
	public void userInfoLazyLoad(){
		if(mUserInfoView == null && rootView != null){
			ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.stub_user_info);
			// Checked because the stub is no longer in the hierarchy after an earlier inflate.
			if(viewStub != null){
				mUserInfoView = ((ViewStub) rootView.findViewById(R.id.stub_user_info)).inflate();
				mUserNameText = (TextView) mUserInfoView.findViewById(R.id.menu_info_user_name);
				mUserEmailText = (TextView) mUserInfoView.findViewById(R.id.menu_info_user_email);
				mUserInfoView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						BusProvider.getInstance().post(new MainMenuItemSelectedEvent(AppMenu.MainMenu.MY_ACCOUNT));
					}
				});
			}
		}
		
		// prefer the retrieved user details over the shared preferences
		if(mUserModel != null && mUserModel.getRetrievedUser() != null){
			if (mUserNameText != null) {
				/*
				 * prefix the user's localised title, if any
				 */
				if(!Utils.isEmpty(Utils.getLocalisedUserTitle(getContext()))){
					// The displayed name is the localised title, the first name and the last name
					// joined by single spaces; without a title, the model's full name is used.
					final String localisedUsername = Utils.getLocalisedUserTitle(getContext()) + " " + mUserModel.getRetrievedUser().getFirstName() + " " + mUserModel.getRetrievedUser().getLastName();
					mUserNameText.setText(localisedUsername);
				}else{
					mUserNameText.setText(mUserModel.getRetrievedUser().getFullName());
				}
			}
			if (mUserEmailText != null) {
				// The email line shows the user's uid.
				mUserEmailText.setText(mUserModel.getRetrievedUser().getUid());
			}
		}else if(SessionSharedPrefs.isUserLoggedIn(mAppContext)){
			// if user is logged in get fullName from Shared Preferences
			String username = SessionSharedPrefs.getUserFullName(mAppContext);
			// Empty stored values leave the previous text in place rather than clearing it.
			if(!Utils.isEmpty(username)){
				mUserNameText.setText(username);
			}	
			// get email address from shared preferences
			String email = SessionSharedPrefs.getUserEmail(mAppContext);
			if(!Utils.isEmpty(email)){
				mUserEmailText.setText(email);
			}
			
		}
	}
	
	public boolean isShowingMainMenu(){
		// Example: previous depth 2 with current depth 1 gives false; a previous depth of 1 or
		// less, or any current depth other than 1, gives true.
		return mAccordionAdapter.getPreviousMaxDepth() <= 1 || mAccordionAdapter.getCurrentMaxDepth() != 1;
	}

	public void refresh(){
		if(mUserModel.isLoggedIn()){
			// Hiding the other header is guarded by a null check because that header may never
			// have been inflated.
			if(mLoginFrameView != null && mLoginFrameView.getVisibility() == View.VISIBLE){
				mLoginFrameView.setVisibility(View.GONE);
			}
			userInfoLazyLoad();
			if(mUserInfoView != null){
				mUserInfoView.setVisibility(View.VISIBLE);
			}
		}else{
			if(mUserInfoView != null && mUserInfoView.getVisibility() == View.VISIBLE){
				mUserInfoView.setVisibility(View.GONE);
			}
			loginFrameLazyLoad();
			if(mLoginFrameView != null){
				mLoginFrameView.setVisibility(View.VISIBLE);
			}
		}
		// The accordion redraws only when its adapter's data list hash has changed since the last
		// update.
		mAccordionView.refresh();
	}
	
	@Subscribe
	public void menuDataSetChanged(MenuDataSetHasChangedEvent event){
		// Posting runs refresh() later on mHandler's thread instead of inside the bus delivery.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				refresh();
			}
		});
	}
	
	@Subscribe
	public void getUserDetailsComplete(GetUserDetailsCompleteEvent userDetailsComplete){
		// Same deferred refresh as for menu data changes, so the header picks up the newly loaded
		// user details.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				refresh();
			}
		});
		
	}
	
	@Subscribe
	public void updateUserDetailsComplete(UpdateUserDetailsCompleteEvent completeEvent){
		// Same deferred refresh, so edited user details replace the shown name and email.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				refresh();
			}
		});
		
	}
	
	@Subscribe
	public void languageChanged(LanguageChangedEvent languageChanged){
		// When the user is logged in, refreshing rebuilds the name with the title prefix for the
		// new language.
		mHandler.post(new Runnable() {
		
			@Override
			public void run() {
				refresh();
			}
		});
		
	}
	
	/** Navigate back on the menu tree history (one step only) 
	 * @return true when the operation ended successfully, false otherwise
	 */
	public boolean navigateBack(){
		// Delegates through the accordion to its adapter, one level per call.
		return mAccordionView.goBackOnNavigationHistory();
	}
	
	public void reset() {
		// Help the garbage collector
		mLoginButton = null;
		mRegisterButton = null;
		mLoginFrameView = null;
		mUserInfoView = null;
		mAccordionAdapter = null;
		mMenuListItems = null;
		mUserNameText = null;
		mUserEmailText = null;
		// Drops the header references and resets the accordion, after which its refresh() does
		// nothing; bus registration still follows attach and detach.
		mAccordionView.reset();
	}
}
