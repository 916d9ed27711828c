/*
 * Chooses between the phone sign-in flow and the signed-in shell from AuthManager's signedIn flow,
 * and inside the shell builds the navigation graph, the bottom tab bar and the top shortcut row. A
 * notification tap reaches the activity as a "route" intent extra, both at launch and while the
 * activity runs, and is handed to NotificationNavigation. MainShell later reads its pendingRoute
 * and navigates once the graph exists. Each change of route also counts a user action for
 * PushManager, whose shouldAsk flag triggers the notification permission request.
 */
package com.renvotro.radio

import android.Manifest
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Paid
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.SportsEsports
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.renvotro.radio.core.auth.AuthManager
import com.renvotro.radio.core.theme.Rt
import com.renvotro.radio.core.ui.Msg
import com.renvotro.radio.feature.ads.AdDetailScreen
import com.renvotro.radio.feature.ads.AdsScreen
import com.renvotro.radio.feature.communities.CommunityScreen
import com.renvotro.radio.feature.events.EventsScreen
import com.renvotro.radio.feature.games.CitiesScreen
import com.renvotro.radio.feature.games.WordsScreen
import com.renvotro.radio.feature.mafia.MafiaScreen
import com.renvotro.radio.feature.masters.BecomeMasterScreen
import com.renvotro.radio.feature.messages.MessagesScreen
import com.renvotro.radio.feature.ads.CreateAdScreen
import com.renvotro.radio.feature.auth.SignInScreen
import com.renvotro.radio.feature.chess.ChessScreen
import com.renvotro.radio.feature.communities.CommentsScreen
import com.renvotro.radio.feature.communities.CommunitiesScreen
import com.renvotro.radio.feature.communities.CreatePostScreen
import com.renvotro.radio.feature.feed.FeedScreen
import com.renvotro.radio.feature.games.GamesScreen
import com.renvotro.radio.feature.games.QuizScreen
import com.renvotro.radio.feature.games.krokodil.KrokodilScreen
import com.renvotro.radio.feature.gamification.GamificationScreen
import com.renvotro.radio.feature.masters.MasterDetailScreen
import com.renvotro.radio.feature.masters.MastersScreen
import com.renvotro.radio.feature.messages.ChatScreen
import com.renvotro.radio.feature.profile.EditProfileScreen
import com.renvotro.radio.feature.profile.FollowersScreen
import com.renvotro.radio.feature.profile.ProfileScreen
import com.renvotro.radio.feature.push.NotificationNavigation
import com.renvotro.radio.feature.push.PushManager
import com.renvotro.radio.feature.push.SettingsScreen
import com.renvotro.radio.navigation.Routes
import com.renvotro.radio.navigation.Tab

/** The start: sign-in while there is no session, else the tabs and every screen of the app. */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Submitted before setContent so that a cold start from a tapped notification already has
        // its route waiting when MainShell first composes; getStringExtra gives null when the
        // intent has no such extra.
        NotificationNavigation.submit(intent.getStringExtra("route"))
        setContent {
            // A dark Material scheme built from the Rt palette, so Material components without
            // explicit colours still match the app's background and accent.
            MaterialTheme(colorScheme = darkColorScheme(primary = Rt.accent, background = Rt.background, surface = Rt.background)) {
                Surface(Modifier.fillMaxSize(), color = Rt.background) {
                    val signedIn by AuthManager.signedIn.collectAsStateWithLifecycle()
                    // A new AuthViewModel for each sign-in, so that after a logout it starts again at the phone step.
                    val signIns = remember { mutableIntStateOf(0) }
                    // The counter rises each time signedIn turns true, which changes the key used
                    // after the next logout. Example: starting signed out uses "sign-in-0";
                    // signing in bumps the counter to 1; logging out then shows SignInScreen with
                    // "sign-in-1", a new view model, instead of reusing the one that finished the
                    // last sign-in.
                    LaunchedEffect(signedIn) { if (signedIn) signIns.intValue++ }
                    if (signedIn) MainShell() else SignInScreen(viewModel(key = "sign-in-${signIns.intValue}"))
                }
            }
        }
    }

    /**
     * Receives a notification tap while this activity already exists; the route goes through the
     * same NotificationNavigation path as in onCreate.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        NotificationNavigation.submit(intent.getStringExtra("route"))
    }
}

/**
 * Hosts every signed-in screen: one NavHostController, the Scaffold with its bars, and the NavHost
 * whose start is the feed tab.
 */
@Composable
private fun MainShell() {
    val nav = rememberNavController()
    val entry by nav.currentBackStackEntryAsState()
    // The destination's route pattern, not the filled-in path; it is null until the graph has a
    // current entry.
    val route = entry?.destination?.route
    // True only when the current destination is one of Tab.entries, so the shortcut row and the
    // bottom bar are hidden on every screen pushed above a tab.
    val onTab = Tab.entries.any { it.route == route }

    // Every screen opened counts as a user action; the notification permission is asked once enough were counted.
    val shouldAsk by PushManager.shouldAsk.collectAsStateWithLifecycle()
    // The system dialog's granted-or-not result goes straight to PushManager.onPermissionResult.
    val permission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission(), PushManager::onPermissionResult)
    // Restarts only when the route string changes, so moving between two entries with the same
    // pattern, e.g. one ad's detail to another's, counts once; the null route before the first
    // entry is skipped.
    LaunchedEffect(route) { if (route != null) PushManager.registerUserAction() }
    // Fires when shouldAsk becomes true; while the value stays true, recompositions do not launch
    // the dialog again.
    LaunchedEffect(shouldAsk) { if (shouldAsk) permission.launch(Manifest.permission.POST_NOTIFICATIONS) }

    // A tapped push waits in pendingRoute until the graph is there to take it.
    val pending by NotificationNavigation.pendingRoute.collectAsStateWithLifecycle()
    // Keyed on the pending route and on whether an entry exists, so a route submitted before the
    // graph had its first entry is still taken once it does.
    LaunchedEffect(pending, entry != null) {
        val target = pending ?: return@LaunchedEffect
        if (entry == null) return@LaunchedEffect
        // Cleared before navigating: setting it to null restarts this effect, which then stops at
        // the first check instead of opening the route twice.
        NotificationNavigation.pendingRoute.value = null
        nav.navigate(target)
    }

    // The snackbar host uses Msg.host, so Msg.show from any screen appears here, above the bottom
    // bar.
    Scaffold(
        containerColor = Rt.background,
        snackbarHost = { SnackbarHost(Msg.host) },
        topBar = { if (onTab) Shortcuts(nav) },
        bottomBar = {
            if (onTab) NavigationBar(containerColor = Rt.surface) {
                Tab.entries.forEach { tab ->
                    NavigationBarItem(
                        selected = route == tab.route,
                        onClick = {
                            nav.navigate(tab.route) {
                                // Pops back to the graph's start destination and saves the popped
                                // screens' state, so each tab keeps its own stack: Ads, then an
                                // ad's detail, then Feed, then Ads again brings the detail back.
                                popUpTo(nav.graph.findStartDestination().id) { saveState = true }
                                // Tapping the tab that is already on top does not push a second
                                // copy.
                                launchSingleTop = true
                                // Brings back the stack that was saved for this tab when it was
                                // left.
                                restoreState = true
                            }
                        },
                        icon = { Icon(tab.icon, null) },
                        label = { Text(tab.title, fontSize = 10.sp, maxLines = 1) },
                        colors = NavigationBarItemDefaults.colors(
                            selectedIconColor = Rt.textOnAccent, indicatorColor = Rt.accent,
                            selectedTextColor = Rt.accentSoft, unselectedIconColor = Rt.textSecondary, unselectedTextColor = Rt.textSecondary,
                        ),
                    )
                }
            }
        },
    ) { pad ->
        NavHost(nav, startDestination = Tab.Feed.route, modifier = Modifier.padding(pad)) {
            // Tab destinations use the Tab routes; the rest use Routes patterns whose arguments
            // are read with int(), which gives 0 when an argument is absent or not a number.
            composable(Tab.Feed.route) { FeedScreen(nav) }
            composable(Tab.Ads.route) { AdsScreen(nav) }
            composable(Tab.Events.route) { EventsScreen() }
            composable(Tab.Communities.route) { CommunitiesScreen(nav) }
            composable(Tab.Masters.route) { MastersScreen(nav) }
            // The own profile passes a null id, while PROFILE_BY_ID passes the parsed userId.
            composable(Routes.PROFILE_ME) { ProfileScreen(nav, null) }
            composable(Routes.PROFILE_BY_ID) { ProfileScreen(nav, it.int("userId")) }
            composable(Routes.EDIT_PROFILE) { EditProfileScreen(nav) }
            // The tab argument falls back to "followers" when the route leaves it out.
            composable(Routes.FOLLOWERS) { FollowersScreen(nav, it.int("userId"), it.arguments?.getString("tab") ?: "followers") }
            composable(Routes.SETTINGS) { SettingsScreen(nav) }
            composable(Routes.CHAT) { ChatScreen(nav, it.int("peerId")) }
            composable(Routes.MESSAGES) { MessagesScreen(nav) }
            composable(Routes.BECOME_MASTER) { BecomeMasterScreen(nav) }
            composable(Routes.CITIES) { CitiesScreen(nav) }
            composable(Routes.WORDS) { WordsScreen(nav) }
            composable(Routes.MAFIA) { MafiaScreen(nav) }
            composable(Routes.COMMUNITY_DETAIL) { CommunityScreen(nav, it.int("communityId")) }
            composable(Routes.GAMES) { GamesScreen(nav) }
            composable(Routes.QUIZ) { QuizScreen(nav) }
            composable(Routes.CHESS) { ChessScreen(nav) }
            composable(Routes.GAMIFICATION) { GamificationScreen(nav) }
            composable(Routes.KROKODIL) { KrokodilScreen(nav) }
            composable(Routes.AD_DETAIL) { AdDetailScreen(nav, it.int("id")) }
            composable(Routes.CREATE_AD) { CreateAdScreen(nav) }
            composable(Routes.MASTER_DETAIL) { MasterDetailScreen(nav, it.int("id")) }
            composable(Routes.CREATE_POST) { CreatePostScreen(nav, it.int("communityId")) }
            composable(Routes.COMMENTS) { CommentsScreen(nav, it.int("postId")) }
        }
    }
}

/** The way from the tabs to the own profile, messages, games, coins and settings. */
@Composable
private fun Shortcuts(nav: NavHostController) {
    // Drawn as the Scaffold's top bar only on tab screens; statusBarsPadding keeps the icons clear
    // of the status bar, and they sit at the right end.
    Row(Modifier.fillMaxWidth().statusBarsPadding(), horizontalArrangement = Arrangement.End) {
        // Each Triple is the icon, its content description and the target route. A plain navigate
        // pushes the target above the current tab, so back returns to that tab.
        listOf<Triple<ImageVector, String, String>>(
            Triple(Icons.Filled.Person, "Профиль", Routes.PROFILE_ME),
            Triple(Icons.Filled.Email, "Сообщения", Routes.MESSAGES),
            Triple(Icons.Filled.SportsEsports, "Игры", Routes.GAMES),
            Triple(Icons.Filled.Paid, "Монеты", Routes.GAMIFICATION),
            Triple(Icons.Filled.Settings, "Настройки", Routes.SETTINGS),
        ).forEach { (icon, label, target) ->
            IconButton(onClick = { nav.navigate(target) }) { Icon(icon, label, tint = Rt.textPrimary) }
        }
    }
}

/** A route argument given as text in the route, e.g. "ad/42". */
private fun NavBackStackEntry.int(name: String): Int = arguments?.getString(name)?.toIntOrNull() ?: 0
