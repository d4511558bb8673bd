/*
 * Builds the add page's rows from two app-wall feeds. onCreate registers one binder per row class,
 * draws an empty gallery, then loads the first feed and, when the category switch is on, the
 * second. Each load callback stores its feed and rebuilds the whole list through showGallery.
 * showGallery uses split to sort both feeds into recommended, app and game items, then lays out
 * title, row and footer objects; the MultiTypeAdapter draws each object with the binder registered
 * for its class.
 */
package com.galretix.primebox.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gspace.framework.util.log.Logger;
import com.galretix.primebox.R;
import com.galretix.primebox.base.BaseActivity;
import com.galretix.primebox.data.appwall.AppWallManager;
import com.galretix.primebox.data.appwall.callback.AppWallCallback;
import com.galretix.primebox.data.appwall.info.AppWallItem;
import com.galretix.primebox.data.appwall.info.AppWallPrefs;
import com.galretix.primebox.data.appwall.type.AppWallTypes;
import com.galretix.primebox.data.model.AppGalleryBean;
import com.galretix.primebox.data.model.AppGalleryPollingBean;
import com.galretix.primebox.data.model.AppGalleryTitleBean;
import com.galretix.primebox.data.model.Footer;
import com.galretix.primebox.ui.adapter.appgallery.AppRowBinder;
import com.galretix.primebox.ui.adapter.appgallery.FooterBinder;
import com.galretix.primebox.ui.adapter.appgallery.GamesRowBinder;
import com.galretix.primebox.ui.adapter.appgallery.GamesSingleBinder;
import com.galretix.primebox.ui.adapter.appgallery.TitleBinder;
import com.galretix.primebox.ui.widget.placeholder.state.PlaceholderTarget;
import com.galretix.primebox.ui.widget.placeholderview.core.PlaceholderView;
import com.galretix.primebox.util.multitype.MultiTypeAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The add page: the app-wall offers as a gallery. Recommended offers scroll in a row at the top,
 * then apps two to a row and games one to a row; the AppWallPrefs switches decide whether games
 * show, which section comes first and whether ad offers lead or close each section.
 */
public class AppWallActivity extends BaseActivity {

    private static final String TAG = "AppWallManager";

    private final MultiTypeAdapter adapter = new MultiTypeAdapter();
    private PlaceholderView placeholderView;
    /**
     * Empty until its feed loads, so showGallery can run before either feed arrives.
     */
    private List<AppWallItem> apps = Collections.emptyList();
    private List<AppWallItem> games = Collections.emptyList();

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, AppWallActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_wall);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        placeholderView = findViewById(R.id.placeholder_view);
        adapter.register(AppGalleryTitleBean.class, new TitleBinder());
        // The binders for offer rows share the placeholder view, whose state onRestart resets.
        adapter.register(AppGalleryPollingBean.class, new GamesRowBinder(placeholderView));
        adapter.register(AppGalleryBean.class, new AppRowBinder(placeholderView));
        // Single AppWallItem objects in the row list are drawn as one-per-row game entries.
        adapter.register(AppWallItem.class, new GamesSingleBinder(placeholderView));
        adapter.register(Footer.class, new FooterBinder());
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        AppWallCallback callback = new AppWallCallback() {
            @Override
            public void onDataLoaded(int type, List<AppWallItem> appWallItems) {
                // Any type other than TYPE_SECOND is stored as apps. Each load replaces its feed
                // whole and then rebuilds every row.
                if (type == AppWallTypes.TYPE_SECOND) {
                    games = appWallItems;
                } else {
                    apps = appWallItems;
                }
                showGallery();
            }

            @Override
            public void onDataLoaded(int type, boolean hasMore, List<AppWallItem> appWallItems) {
                // Paged results are handled like full ones: hasMore is not used and the page
                // replaces the feed.
                onDataLoaded(type, appWallItems);
            }

            @Override
            public void onLoadFailed(int type, int errorCode, String errorMsg) {
                // Failures are only logged; the feed keeps its last items, empty at first, so its
                // section simply does not appear.
                Logger.w(TAG, "load failed " + type + " " + errorCode + " " + errorMsg);
            }

            @Override
            public void onRequestFailed(int type, int errorCode, String errMsg) {
                Logger.w(TAG, "request failed " + type + " " + errorCode + " " + errMsg);
            }
        };
        // Drawn once before any data arrives, so the page starts with only the footer.
        showGallery();
        AppWallManager.getInstance().load(AppWallTypes.TYPE_FIRST, callback);
        if (AppWallPrefs.isCategoryShow()) {
            // Without the category switch the second feed is never requested, so games stays empty
            // and no games section is shown.
            AppWallManager.getInstance().load(AppWallTypes.TYPE_SECOND, callback);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from the store: the loading overlay of the last tap goes.
        placeholderView.show(PlaceholderTarget.class);
    }

    private void showGallery() {
        List<AppWallItem> recommended = new ArrayList<>();
        List<AppWallItem> appSection = new ArrayList<>();
        List<AppWallItem> gameSection = new ArrayList<>();
        // Both feeds add to one recommended list, apps first and then games, each in feed order.
        split(apps, recommended, appSection);
        split(games, recommended, gameSection);

        List<Object> rows = new ArrayList<>();
        // The recommended title and scrolling row appear only when at least one offer is
        // recommended.
        if (!recommended.isEmpty()) {
            rows.add(new AppGalleryTitleBean(getString(R.string.app_gallery_recommended)));
            rows.add(new AppGalleryPollingBean(recommended));
        }
        // Read on every rebuild, so a changed switch takes effect at the next load callback.
        boolean gamesFirst = AppWallPrefs.isGameCategoryFirstPos();
        if (gamesFirst) {
            addGames(rows, gameSection);
        }
        if (!appSection.isEmpty()) {
            rows.add(new AppGalleryTitleBean(getString(R.string.app_gallery_apps)));
            // Pairs items two to a row; with an odd count the last row's second slot is null, e.g.
            // five apps give rows (0,1), (2,3), (4,null).
            for (int i = 0; i < appSection.size(); i += 2) {
                rows.add(new AppGalleryBean(appSection.get(i), i + 1 < appSection.size() ? appSection.get(i + 1) : null));
            }
        }
        if (!gamesFirst) {
            addGames(rows, gameSection);
        }
        // The footer is always last, even when every section is empty.
        rows.add(new Footer());
        adapter.setItems(rows);
        // Refreshes the whole list, since any rebuild can change any row.
        adapter.notifyDataSetChanged();
    }

    private void addGames(List<Object> rows, List<AppWallItem> gameSection) {
        // An empty games section adds no title either.
        if (!gameSection.isEmpty()) {
            rows.add(new AppGalleryTitleBean(getString(R.string.app_gallery_games)));
            rows.addAll(gameSection);
        }
    }

    /**
     * Recommended offers go to the top row, the rest to their section, ad offers first or last.
     */
    private static void split(List<AppWallItem> items, List<AppWallItem> recommended, List<AppWallItem> section) {
        // Each item goes to exactly one place, and recommended is checked before ad, so a
        // recommended ad offer goes to the top row. Ads are collected aside and inserted as one
        // block in their original order.
        List<AppWallItem> ads = new ArrayList<>();
        for (AppWallItem item : items) {
            if (item.isRecommend) {
                recommended.add(item);
            } else if (item.adSource != null && !item.adSource.isEmpty()) {
                ads.add(item);
            } else {
                section.add(item);
            }
        }
        // E.g. section [a,b] with ads [x,y]: ads-first gives [x,y,a,b], otherwise [a,b,x,y].
        section.addAll(AppWallPrefs.isAdShowFirstPos() ? 0 : section.size(), ads);
    }
}
