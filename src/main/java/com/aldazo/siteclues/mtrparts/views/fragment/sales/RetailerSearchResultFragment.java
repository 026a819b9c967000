/*
 * Shows retailer search results in a paged list and lets the user run a new search from the
 * options menu. A first page can arrive in the arguments as a JSON string under searchResult, with
 * its query under searchQuery. Otherwise the list is built when the first reply comes back.
 * searchUser posts one page of a query. SearchUserListener either creates the adapter and scroll
 * listener or appends that page to the existing list. searchKey, searchAdapter and the inflated
 * view are shared by the menu, the scroll callback and the listener, so later pages use whatever
 * query searchKey holds.
 */
package com.aldazo.siteclues.mtrparts.views.fragment.sales;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aldazo.siteclues.mtrparts.MyApplication;
import com.aldazo.siteclues.mtrparts.R;
import com.aldazo.siteclues.mtrparts.adapter.RetailerSearchResultAdapter;
import com.aldazo.siteclues.mtrparts.model.User;
import com.aldazo.siteclues.mtrparts.network.NetworkTransaction;
import com.aldazo.siteclues.mtrparts.network.NetworkTransactionListener;
import com.aldazo.siteclues.mtrparts.network.TransactionType;
import com.aldazo.siteclues.mtrparts.utility.Utility;
import com.aldazo.siteclues.mtrparts.utility.parser.JSONParser;
import com.aldazo.siteclues.mtrparts.views.dialog.SessionExpiredDialog;
import com.aldazo.siteclues.mtrparts.views.fragment.AbstractFragment;
import com.aldazo.siteclues.mtrparts.widget.EndlessRecyclerViewScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RetailerSearchResultFragment extends AbstractFragment {

    /**
     * Null until a result list exists; SearchUserListener uses that null to choose between
     * building the list and appending to it.
     */
    private RetailerSearchResultAdapter searchAdapter = null;
    /**
     * Query that scroll paging repeats; it is taken from the arguments and replaced on each
     * submitted search.
     */
    private String searchKey = null;
    private EndlessRecyclerViewScrollListener scrollListener;
    private RecyclerView recyclerView;
    /**
     * Kept so the listener can find the RecyclerView when the first result arrives after
     * onCreateView has returned.
     */
    private View view;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.sales_layout_retailer_search_result, container, false);

        if (getArguments() != null && getArguments().containsKey("searchQuery")) {
            searchKey = getArguments().getString("searchQuery");
        }

        if (getArguments() != null && getArguments().containsKey("searchResult")) {

            recyclerView = view.findViewById(R.id.rv_retailer_search_result);


            // The first page is parsed straight from the argument string, so no request is made
            // for it.
            searchAdapter = new RetailerSearchResultAdapter(getContext(), JSONParser.getUserList(getArguments().getString("searchResult")));
            recyclerView.setAdapter(searchAdapter);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireActivity());
            recyclerView.setLayoutManager(linearLayoutManager);
            // When the list scrolls near its end, onLoadMore requests the given page using the
            // current searchKey.
            scrollListener = new EndlessRecyclerViewScrollListener(linearLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    searchUser(searchKey, page);
                }
            };
            recyclerView.addOnScrollListener(scrollListener);
        }

        return view;
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onOptionsMenuClosed(@NonNull Menu menu) {
        super.onOptionsMenuClosed(menu);
        // Clears the menu when it closes, leaving onCreateOptionsMenu to rebuild it from scratch.
        menu.clear();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {

        // Drops any items already in the menu before this fragment's search menu is inflated, so
        // only its search item remains.
        menu.clear();
        inflater.inflate(R.menu.menu_sales_search, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);

        SearchView searchView = (SearchView) searchItem.getActionView();

        // Without arguments there are no results to show yet, so the search field opens expanded
        // for immediate typing.
        if (getArguments() == null) {

            searchView.setIconified(false);
            searchView.setIconifiedByDefault(false);
        }

        searchView.setQueryHint(getString(R.string.search_retailer));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                if (TextUtils.isEmpty(query)) {
                    Utility.showSnackBar(getContext(), getString(R.string.enter_search_key));

                } else {

                    // removeAll with the list itself empties it, so the old results disappear
                    // before the new search's first page arrives.
                    if (searchAdapter != null && searchAdapter.userList != null) {

                        searchAdapter.userList.removeAll(searchAdapter.userList);
                        searchAdapter.notifyDataSetChanged();
                    }

                    // Stored before the request so pages loaded by scrolling use the new query.
                    searchKey = query;

                    searchView.setQuery(null, false);
                    // Page 0 starts the new search; the listener appends it to the emptied list.
                    searchUser(query, 0);

                    searchView.setIconified(true);
                    searchView.clearFocus();

                    // menu here is the onCreateOptionsMenu parameter captured by this listener;
                    // collapsing it closes the search action after a submit.
                    if (menu != null) {
                        menu.findItem(R.id.action_search).collapseActionView();
                    }
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return true;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public final Class<? extends Fragment> getFragment() {
        return SalesHomeFragment.class;
    }

    @Override
    public final String getTitle() {
        return getString(R.string.retailer_search);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Posts one page of a search for the logged-in user.
     */
    private void searchUser(String searchQuery, int pageId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("search_data", searchQuery);
            jsonObject.put("page_id", pageId);
            jsonObject.put("user_id", MyApplication.getInstance().user.id);

            // The reply is handled by a new SearchUserListener, which builds or extends the list.
            NetworkTransaction.getInstance().sendRequest(TransactionType.POST, "https://backend.example/soft/barcode-app-api/searchuser", jsonObject, new SearchUserListener(), true);

        } catch (final Throwable tr) {
            // Any throwable from building the JSON, reading the user id or starting the request
            // becomes a generic internal-error snackbar.
            Utility.showSnackBar(getContext(), getString(R.string.internal_error_code1001));
        }
    }

    private class SearchUserListener implements NetworkTransactionListener<String> {

        @Override
        public void onAuthError(String message) {
            // Shown on the activity stored in the application object, and show is called only when
            // the dialog is not already visible.
            SessionExpiredDialog.getInstance(MyApplication.getInstance().mActivity, message);
            if (!SessionExpiredDialog.isShowing()) {
                SessionExpiredDialog.show();
            }
        }

        @Override
        public void onTimeOut(String message) {
            if (!isAdded()) return;
            Utility.showSnackBar(getActivity(), message);
        }

        @Override
        public void onNoData(String message) {
            if (!isAdded()) return;
            Utility.showSnackBar(getActivity(), message);
        }

        @Override
        public void onSuccess(String result) {
            // Ignores replies that arrive after the fragment was detached, since building the list
            // calls requireActivity and getContext.
            if (!isAdded()) return;

            List<User> userList = JSONParser.getUserList(result);

            // No list exists yet, as when the screen opened without a first page, so this reply
            // becomes the list and paging is set up as in onCreateView.
            if (searchAdapter == null) {

                recyclerView = view.findViewById(R.id.rv_retailer_search_result);
                searchAdapter = new RetailerSearchResultAdapter(getContext(), userList);
                recyclerView.setAdapter(searchAdapter);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireActivity());
                recyclerView.setLayoutManager(linearLayoutManager);
                scrollListener = new EndlessRecyclerViewScrollListener(linearLayoutManager) {
                    @Override
                    public void onLoadMore(int page, int totalItemsCount) {
                        searchUser(searchKey, page);
                    }
                };
                recyclerView.addOnScrollListener(scrollListener);
            } else {

                int startIndex, userCount;
                // New rows go after the current ones. For example, with 10 rows shown and a page
                // of 10, rows 10 to 19 are announced as inserted.
                startIndex = searchAdapter.getItemCount();
                userCount = userList.size();

                // Gives addAll a list to fill when the adapter was built without one.
                if (searchAdapter.userList == null) {
                    searchAdapter.userList = new ArrayList<>();
                }

                searchAdapter.userList.addAll(userList);
                searchAdapter.notifyItemRangeInserted(startIndex, userCount);
            }
        }
    }
}
