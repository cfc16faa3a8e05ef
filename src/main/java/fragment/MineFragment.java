/*
 * Mine tab that shows a login entry when logged out, or the profile plus a fixed set of navigation
 * entries when logged in. refresh decides which view is visible from UserManager. When logged in,
 * it reloads the profile from PERSON_INFO into AppContext and the header views. Tapping the login
 * entry opens LoginDialog with this fragment as listener, and a successful login triggers refresh
 * again. The static instance lets other code reach the live fragment while its view exists.
 */
package fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.BaseFragment;

import bean.PersonBeen;

import com.bds.hys.app.R;
import com.example.wls.demo.AppContext;
import com.example.wls.demo.AuthenticationActivity;
import com.example.wls.demo.AttentionActivity;
import com.example.wls.demo.AttentionMeActivity;
import com.example.wls.demo.CollectionMeActivity;
import com.example.wls.demo.CommentMeActivity;
import com.example.wls.demo.LoginDialog;
import com.lzy.okhttputils.model.HttpParams;

import httputils.callback.JsonCallback;
import httputils.request.HttpRequest;

import imagelib.ImageLoader;

import okhttp3.Request;
import okhttp3.Response;

import util.ApiConstants.ApiUrls;
import util.UserManager;

/**
 * "我的"：未登录时显示登录入口；登录后显示资料和各个"我的"界面的入口。
 */
public class MineFragment extends BaseFragment implements View.OnClickListener, LoginDialog.LoginListener {
    public static MineFragment instance;
    private View loginView, profileView;
    private ImageView avatarView;
    private TextView nameView, descView;
    private LinearLayout entries;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void onViewCreated(View view) {
        instance = this;
        loginView = view.findViewById(R.id.mine_login);
        loginView.setOnClickListener(this);
        profileView = view.findViewById(R.id.mine_profile);
        avatarView = (ImageView) view.findViewById(R.id.mine_avatar);
        nameView = (TextView) view.findViewById(R.id.mine_name);
        descView = (TextView) view.findViewById(R.id.mine_desc);
        entries = (LinearLayout) view.findViewById(R.id.mine_entries);
        // Entries are built once per view creation; each keeps its own Intent and starts it on
        // tap.
        addEntry("我的关注", new Intent(getActivity(), AttentionActivity.class));
        addEntry("关注提醒", new Intent(getActivity(), AttentionMeActivity.class));
        addEntry("我的收藏", new Intent(getActivity(), CollectionMeActivity.class));
        addEntry("评论我的", new Intent(getActivity(), CommentMeActivity.class));
        // The authentication screen is always opened with status "0".
        addEntry("实名认证", new Intent(getActivity(), AuthenticationActivity.class).putExtra("status", "0"));
        refresh();
    }

    private void addEntry(String title, final Intent intent) {
        // Inflated with the parent for layout params but not attached, since addEntry attaches it
        // itself.
        TextView entry = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.item_mine_entry, entries, false);
        entry.setText(title);
        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(intent);
            }
        });
        entries.addView(entry);
    }

    /**
     * 重新加载登录用户的资料，保存在 AppContext.personBeen。
     */
    public void refresh() {
        boolean login = UserManager.getInstance().isLogin();
        // Exactly one of the login and profile views is visible.
        loginView.setVisibility(login ? View.GONE : View.VISIBLE);
        profileView.setVisibility(login ? View.VISIBLE : View.GONE);
        if (!login) {
            return;
        }
        new HttpRequest(ApiUrls.PERSON_INFO).execute(new HttpParams(), new JsonCallback<PersonBeen>(PersonBeen.class) {
            @Override
            public void onResponse(boolean isFromCache, PersonBeen person, Request request, Response response) {
                // Stored before the activity check, so the shared profile is updated even if the
                // fragment is no longer attached.
                AppContext.getInstance().personBeen = person;
                // The reply can arrive after the fragment has left its activity; its views are not
                // touched then.
                if (getActivity() == null) {
                    return;
                }
                nameView.setText(person.getUsername());
                descView.setText(person.getDescribe());
                ImageLoader.display(getActivity(), person.getAvatar(), avatarView, R.drawable.head_icon);
            }
        }, false);
    }

    @Override
    public void onClick(View v) {
        // Only loginView registers this listener, so every click here means login.
        new LoginDialog(getActivity(), R.style.Dialog_Fullscreen).setLoginListener(this);
    }

    @Override
    public void onSuccess() {
        // After LoginDialog has saved the session, refresh sees isLogin as true and loads the
        // profile.
        refresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        instance = null;
    }
}
