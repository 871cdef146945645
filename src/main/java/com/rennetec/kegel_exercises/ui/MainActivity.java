/*
 * Hosts the navigation graph with a bottom menu whose visibility survives recreation through the
 * saved-state bundle. Menu taps map each item id to a navigation action through FragUtils. After
 * login, showLoggedScreen opens the workout screen and shows the menu. When a device address is
 * stored in preferences, it also starts a connection through the shared BleProvider.
 */
package com.rennetec.kegel_exercises.ui;

import android.os.Bundle;
import android.view.View;

import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.rennetec.kegel_exercises.R;
import com.rennetec.kegel_exercises.datastore.PrefUtils;
import com.rennetec.kegel_exercises.providers.BleProvider;
import com.rennetec.kegel_exercises.ui.fragment.FragUtils;

public class MainActivity extends BleActivity {
    /**
     * Bundle key for the bottom menu's visibility.
     */
    private static final String BOT_MENU_KEY = "bot_menu";

    private NavHostFragment navHost;
    private BottomNavigationView bottomMenu;
    private BleProvider bleProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initViews(savedInstanceState);

        bleProvider = BleProvider.getInstance();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the raw View visibility constant so initViews can restore it unchanged.
        outState.putInt(BOT_MENU_KEY, bottomMenu.getVisibility());
    }

    public void showLoggedScreen() {
        FragUtils.openScreen(navHost.getNavController(), R.id.to_workout);
        showMenu(true);
        initDeviceConnection();
    }

    public void showMenu(boolean show) {
        bottomMenu.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void selectTab(int id) {
        bottomMenu.setSelectedItemId(id);
    }

    private void initViews(Bundle savedState) {
        navHost = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host);
        bottomMenu = findViewById(R.id.bottom_menu);
        // A fresh start hides the menu until showLoggedScreen reveals it. A restored activity
        // keeps whatever visibility was saved.
        int vis = savedState != null ? savedState.getInt(BOT_MENU_KEY) : View.GONE;
        bottomMenu.setVisibility(vis);

        NavigationUI.setupWithNavController(bottomMenu, navHost.getNavController());
        // Returning true marks the tapped item as selected, even for an id that matches none of
        // the four branches and so navigates nowhere.
        bottomMenu.setOnNavigationItemSelectedListener(item -> {
            int id = item.getItemId();
            if (id == R.id.workout) {
                FragUtils.openScreen(navHost, R.id.to_workout);
            } else if (id == R.id.massage) {
                FragUtils.openScreen(navHost, R.id.to_massage);
            } else if (id == R.id.account) {
                FragUtils.openScreen(navHost, R.id.to_account);
            } else if (id == R.id.progress) {
                FragUtils.openScreen(navHost, R.id.to_progress);
            }
            return true;
        });
    }

    private void initDeviceConnection() {
        String mac = PrefUtils.getMac(this);
        // With no stored device address there is nothing to connect to. The empty lambda ignores
        // the connection result.
        if (mac == null) return;
        this.bleProvider.startConnection(this, mac, result -> {});
    }
}
