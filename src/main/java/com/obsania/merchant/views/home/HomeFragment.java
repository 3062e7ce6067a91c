/*
 * Shows a merchant's transaction history, or a scan-to-register screen when no Merchant row is
 * stored in Realm. onCreate opens Realm and the API service. onResume reads the stored merchant,
 * switches the layout, resets paging and asks the server for page 0. Each server reply is written
 * into Realm: the first page replaces the stored transactions and later pages are appended.
 * refreshDisplay then rebuilds the list from Realm, grouped under date headers. Pull-to-refresh
 * and endless scrolling both go through refreshData, where loadComplete lets only one request run
 * at a time. Unregistering asks for confirmation, calls the server, then wipes Realm and
 * preferences except the FCM token.
 */
package com.obsania.merchant.views.home;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsania.merchant.AppConstants;
import com.obsania.merchant.MainActivity;
import com.obsania.merchant.R;
import com.obsania.merchant.common.ExpAlertDialog;
import com.obsania.merchant.common.HeaderItem;
import com.obsania.merchant.common.ProgressBarDialog;
import com.obsania.merchant.common.ProgressItem;
import com.obsania.merchant.controller.ApplicationController;
import com.obsania.merchant.model.Merchant;
import com.obsania.merchant.model.NetworkResponse;
import com.obsania.merchant.model.Transaction;
import com.obsania.merchant.model.TransactionAPI;
import com.obsania.merchant.model.network.APIService;
import com.obsania.merchant.model.network.RetrofitClient;
import com.obsania.merchant.views.scan.ScanFragment;
import com.squareup.picasso.Picasso;
import com.tuesda.walker.circlerefresh.CircleRefreshLayout;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import me.toptas.fancyshowcase.FancyShowCaseView;

import org.apache.commons.lang3.StringUtils;

public class HomeFragment extends Fragment implements FlexibleAdapter.EndlessScrollListener {
    /**
     * Row shown alone when no transactions are stored; rebuilt on each such display.
     */
    private EmptyItem emptyItem;
    private ImageButton scanToRegister, scanToRegisterHome, clearStateBtn;
    private RecyclerView recyclerView;
    private ImageView expLogo;
    private SharedPreferences prefs;
    private Realm realm;
    /**
     * Backing list handed to the adapter; it tracks every row on screen, so a next page can
     * subtract the rows already shown.
     */
    ArrayList<TransactionItem> txnItems;
    private APIService apiService;
    private Disposable disposable;
    private Disposable unregisterDisposable;
    private List<Transaction> items;
    private ProgressBarDialog progressBarDialog;
    FlexibleAdapter adapter;
    /**
     * Progress row the adapter shows at the end of the list while a next page is loading.
     */
    private ProgressItem mProgressItem = new ProgressItem();
    /**
     * Null before the first request; true while the latest request is for a next page, which makes
     * refreshDisplay append rows instead of replacing them.
     */
    private Boolean advancePage;
    /**
     * Null before any request, false while one is in flight, true after its reply or error;
     * refreshData sends only when it is null or true.
     */
    private Boolean loadComplete;
    private Merchant currentMerchant;
    /**
     * The merchant fields below are copied from the stored Merchant in configureUIWithQRStatus,
     * and only in the registered branch; refreshData sends several of them with each request.
     */
    private String merchant_name;
    private String merchant_service_srvrtid;
    private String authToken;
    private String clienttid;
    private String username;
    private String srvrtid;
    private String phoneNumber;
    private CircleRefreshLayout circleRefreshLayout;
    private ImageView merchantImg;
    private TextView merchantName;
    TextView colMerchantName;
    private AppBarLayout appBarLayout;
    private LinearLayout mainContent, showWhenNoQRLayout;
    private CardView resetSubscription;
    private View backdrop;
    private TextView title, subtitle, colSubtext;
    /**
     * All four are checked and requested together by both scan buttons; the scan screen opens
     * directly only when every one is already granted.
     */
    String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS};
    private static int PERMISSION_ALL = 1;
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 7;
    /**
     * True from onCreate until the first refreshData, so onResume fetches automatically only on
     * the first resume after the fragment is created.
     */
    private boolean isOnCreateCalled;
    /**
     * Index of the last page stored: 0 after a refresh; a next-page request asks for currentPage +
     * 1, and the index advances only when that page comes back non-empty.
     */
    private int currentPage = 0;
    /**
     * Mirrors whether a Merchant row exists in Realm; recomputed before display, in onResume and
     * before unregistering.
     */
    private boolean isRegisteredQR = false;
    /**
     * Set by onReceiveNotification so the next refreshDisplay replaces the whole list and ends any
     * pending load-more.
     */
    private boolean isNotification = false;

    public HomeFragment() {
    }

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = ApplicationController.getInstance().getPreferences();
        // Opened here and closed in onDestroy; every query and write in this fragment uses this
        // instance on the main thread.
        realm = Realm.getDefaultInstance();
        apiService = RetrofitClient.getInstance().create(APIService.class);
        isOnCreateCalled = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        scanToRegister = rootView.findViewById(R.id.register_app);
        scanToRegisterHome = rootView.findViewById(R.id.register_app_home);
        recyclerView = rootView.findViewById(R.id.recyclerview);
        circleRefreshLayout = rootView.findViewById(R.id.refresh_layout);
        expLogo = rootView.findViewById(R.id.exp_logo);
        clearStateBtn = rootView.findViewById(R.id.clear_state_btn);
        merchantName = rootView.findViewById(R.id.merchant_name);
        colMerchantName = rootView.findViewById(R.id.col_merchant_name);
        resetSubscription = rootView.findViewById(R.id.resetSubscription);
        backdrop = rootView.findViewById(R.id.backdrop);
        merchantImg = rootView.findViewById(R.id.merchant_image);
        colSubtext = rootView.findViewById(R.id.col_subtext);
        title = rootView.findViewById(R.id.title);
        subtitle = rootView.findViewById(R.id.subtitle);

        appBarLayout = rootView.findViewById(R.id.apb);
        mainContent = rootView.findViewById(R.id.content_view);
        showWhenNoQRLayout = rootView.findViewById(R.id.show_when_no_qr);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        /**
         * configure toolbar
         */
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // Tracks whether the collapsed-toolbar title is showing, so the hide branch runs once
            // per collapse rather than on every offset change.
            boolean isShow = true;
            // -1 means not yet measured; the range is read on the first callback and reused after
            // that.
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // The offset runs from 0 when expanded to minus the range when fully collapsed.
                // With a range of 300, an offset of -300 gives 0 and shows the name; -299 hides it
                // again.
                if (scrollRange + verticalOffset == 0) {
                    isShow = true;
                    merchantName.setVisibility(View.VISIBLE);
                } else if (isShow) {
                    isShow = false;
                    merchantName.setVisibility(View.GONE);
                }
            }
        });
        appBarLayout.setExpanded(true);


        // Both scan buttons behave alike. If any permission is missing they request all of them,
        // and the answer arrives in onRequestPermissionsResult; otherwise they open the scan
        // screen.
        scanToRegister.setOnClickListener((v) -> {
            if (!hasPermissions(getContext(), PERMISSIONS)) {
                requestPermissions(PERMISSIONS, PERMISSION_ALL);
            } else {
                startScanActivity();
            }
        });
        scanToRegisterHome.setOnClickListener((v) -> {
            if (!hasPermissions(getContext(), PERMISSIONS)) {
                requestPermissions(PERMISSIONS, PERMISSION_ALL);
            } else {
                startScanActivity();
            }
        });

        /**
         * set up the transactions list
         */
        txnItems = new ArrayList<>();
        // The adapter wraps txnItems directly, so clearing or adding to that list changes what the
        // adapter holds.
        adapter = new FlexibleAdapter(txnItems, this);
        adapter.setDisplayHeadersAtStartUp(true).setStickyHeaders(true);
        SmoothScrollLinearLayoutManager layoutManager = new SmoothScrollLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // When the user scrolls near the end, the adapter shows mProgressItem and calls
        // onLoadMore. The page size is the batch size the adapter compares each loaded batch
        // against.
        adapter.setEndlessScrollListener(this, mProgressItem);
        adapter.setEndlessPageSize(AppConstants.HISTORY_LIST_ITEMS_PER_PAGE);
        adapter.setSwipeEnabled(false);

        // Only transaction rows open a details dialog; taps on headers or the empty row are
        // ignored.
        adapter.addListener((FlexibleAdapter.OnItemClickListener) (itemView, position) -> {
            AbstractFlexibleItem item = (AbstractFlexibleItem) adapter.getItem(position);
            if (item instanceof TransactionItem) {
                displayTransactionDetails(((TransactionItem) item).paymentTransaction);
            }
            return false;
        });

        /**
         * add refresh listener to swipe refresh
         */
        circleRefreshLayout.setOnRefreshListener(new CircleRefreshLayout.OnCircleRefreshListener() {
            @Override
            public void completeRefresh() {

            }

            @Override
            public void refreshing() {
                // Pull-to-refresh restarts from page 0, whose reply replaces every stored
                // transaction.
                currentPage = 0;
                refreshData(false);
            }
        });

        /**
         * add listener to clear state button
         */
        clearStateBtn.setOnClickListener((v) -> toggleDeleteBtn());
        /**
         * add listener to reset button
         */
        resetSubscription.setOnClickListener((v) -> {
            // The registration flag in preferences is cleared as soon as the card is tapped,
            // before the confirmation dialog appears.
            ApplicationController.getInstance().setPreferencesFor(
                    AppConstants.PREFERENCE_IS_QR_REGISTERED,
                    false
            );
            unRegisterMerchant();
        });

        // Tapping the dimmed backdrop hides it together with the reset card.
        backdrop.setOnClickListener((v) -> toggleDeleteBtn());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();

        // clear any notifications
        NotificationManager nMgr = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears every notification the app has posted, since the list is reloaded here anyway.
        nMgr.cancelAll();

        currentMerchant = getCurrentMerchant();
        isRegisteredQR = currentMerchant != null;
        // Must run before refreshData, because it fills the credentials that the request sends.
        configureUIWithQRStatus();

        currentPage = 0;
        // Paging and the visible rows are reset, so the screen rebuilds from page 0 on every
        // resume.
        clearRecyclerView();

        if (isOnCreateCalled) refreshData(false);

        // After a fresh registration a second call is made. If the first call is still in flight,
        // loadComplete is false and this one sends nothing.
        if (((MainActivity) getActivity()).getIsImmediateRegister()) {
            /** when the application is freshly registered **/
            refreshData(false);
        }
        // Stored rows appear at once, before any server reply arrives.
        refreshDisplay();
    }

    @Override
    public void onPause() {
        // Dismisses the scan tutorial overlay that configureUIWithQRStatus shows in the
        // unregistered state.
        if (FancyShowCaseView.isVisible(getActivity())) {
            FancyShowCaseView.hideCurrent(getActivity());
        }
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // Releases the requests and the Realm instance opened in onCreate, so no late reply
        // reaches this fragment.
        if (disposable != null) disposable.dispose();
        // Each request keeps its own handle, so disposing one cannot cancel the other.
        if (unregisterDisposable != null) unregisterDisposable.dispose();
        realm.close();
        super.onDestroy();
    }

    private void toggleDeleteBtn() {
        // The card and the backdrop always change together, so the card's visibility decides both.
        if (resetSubscription.getVisibility() == View.VISIBLE) {
            resetSubscription.setVisibility(View.GONE);
            backdrop.setVisibility(View.GONE);
        } else {
            resetSubscription.setVisibility(View.VISIBLE);
            backdrop.setVisibility(View.VISIBLE);
        }
    }

    private static boolean hasPermissions(Context context, String... permissions) {
        // A null context or permission list skips the check and counts as granted, so the method
        // returns true.
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_ALL) {
            // only the first requested permission is checked
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startScanActivity();
            } else {
                ApplicationController.getInstance().displayNotificationMessage("We require your permission to access the camera and enable the scan feature", getActivity());
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void startScanActivity() {
        ScanFragment scanFragment = ScanFragment.newInstance();
        // Replaces this fragment in frame_container and adds it to the back stack. Back then
        // returns here, which runs onResume and reloads the list.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_from_right, R.anim.slide_to_left, R.anim.slide_from_left, R.anim.slide_to_right);
        fragmentTransaction.replace(R.id.frame_container, scanFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }



    /**
     * Displays the stored transactions in the UI, grouped under date headers.
     */
    public void refreshDisplay() {

        isRegisteredQR = getCurrentMerchant() != null;

        // Rows come back newest date first, so the date groups below are built newest first.
        List<Transaction> transactions = getTransactionsFromDB();

        ArrayList<String> transactionDates = new ArrayList<>();
        for (Transaction transaction : transactions) {
            transactionDates.add(transaction.getDate());
        }
        // Turns the yyyy-MM-dd strings into unique "dd MMM yyyy" strings, in first-seen order. Two
        // rows on one day and one on the day before give two entries.
        transactionDates = removeDuplicates(transactionDates);

        // With nothing stored the list shows only the empty row.
        if (transactionDates.size() == 0) {
            emptyItem = new EmptyItem(this, isRegisteredQR);
            adapter.updateDataSet(Collections.singletonList(emptyItem));
            return;
        }

        Date todayDate = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        // Headers, today and yesterday take the "dd MMM yyyy" form of the dates they are compared
        // with.
        SimpleDateFormat dayFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        String today = dayFormat.format(todayDate);

        // Yesterday is taken as exactly 24 hours earlier: 1000 * 60 * 60 * 24 = 86,400,000 ms,
        // which fits in an int.
        Date yesterdayDate = new Date(System.currentTimeMillis() - (1000 * 60 * 60 * 24));
        String yesterday = dayFormat.format(yesterdayDate);


        // Headers already in the adapter are reused, so new rows for a shown date join the header
        // instance the adapter already holds.
        List<HeaderItem> existingHeaders = adapter.getHeaderItems();
        List<TransactionItem> transactionItems = new ArrayList<>();
        for (String dateOfTransaction : transactionDates) {

            // Fetched before relabelling, because getByDates needs the real date string and not
            // TODAY or YESTERDAY.
            ArrayList<Transaction> byDates = getByDates(dateOfTransaction);

            if (dateOfTransaction.compareTo(today) == 0) {
                dateOfTransaction = "TODAY";
            } else if (dateOfTransaction.compareTo(yesterday) == 0) {
                dateOfTransaction = "YESTERDAY";
            }

            HeaderItem currentHeader = null;

            // check if header already exists
            for (HeaderItem existingHeader : existingHeaders) {
                try {
                    // The strings reaching here are labels or "dd MMM yyyy" dates, so parsing them
                    // as yyyy-MM-dd throws. The catch then matches by comparing titles directly,
                    // ignoring case. The last matching header wins.
                    Date date = format.parse(dateOfTransaction);
                    String displayDate = dayFormat.format(date);
                    if (existingHeader.title.compareToIgnoreCase(displayDate) == 0) {
                        currentHeader = existingHeader;
                    }
                } catch (ParseException e) {
                    if (existingHeader.title.compareToIgnoreCase(dateOfTransaction) == 0)
                        currentHeader = existingHeader;
                }
            }

            // if header doesn't exist, create new header
            if (currentHeader == null) {
                try {
                    // The same parse-or-fallback applies, so a new header's title is the label or
                    // the "dd MMM yyyy" string as it stands.
                    Date date = format.parse(dateOfTransaction);
                    currentHeader = new HeaderItem(dayFormat.format(date));

                } catch (ParseException e) {
                    currentHeader = new HeaderItem(dateOfTransaction);
                }
            }

            for (Transaction transaction : byDates) {
                // add new transaction item associated to a header
                transactionItems.add(new TransactionItem(currentHeader, transaction, this, getActivity()));
            }
        }

        // display list of all transaction items in the ui
        Runnable runnable = () -> {
            // There are three modes. A notification replaces the whole list and ends any pending
            // load-more. A next page hands onLoadMoreComplete only the rows not already shown.
            // Anything else replaces the list and re-arms endless scrolling.
            if (isNotification) {
                txnItems.clear();
                adapter.updateDataSet(transactionItems);
                adapter.onLoadMoreComplete(null);
                isNotification = false;
            } else if (advancePage != null && advancePage) {
                // Rows equal to ones already in txnItems are dropped, as judged by
                // TransactionItem's equality, so only the new page's rows are appended.
                transactionItems.removeAll(txnItems);
                adapter.onLoadMoreComplete(transactionItems);
            } else {

                txnItems.clear();
                adapter.setEndlessPageSize(AppConstants.HISTORY_LIST_ITEMS_PER_PAGE);
                adapter.setEndlessScrollListener(HomeFragment.this, mProgressItem);
                adapter.updateDataSet(transactionItems);
            }
            // After this, txnItems holds every row now on screen, which the next page subtracts.
            txnItems.addAll(transactionItems);

        };

        FragmentActivity activity = getActivity();
        // getActivity is null once the fragment is detached; the update is then skipped.
        if (activity != null)
            activity.runOnUiThread(runnable);
    }

    /**
     * Reformats the given "yyyy-MM-dd" dates as "dd MMM yyyy" and removes duplicates,
     * keeping the original order. The given list is replaced with the result.
     */
    public static ArrayList removeDuplicates(ArrayList<String> transactionDates) {
        // Dates that fail to parse are dropped, with only a stack trace printed. The LinkedHashSet
        // removes repeats while keeping first-seen order. The same list object is emptied,
        // refilled and returned.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        ArrayList<String> result = new ArrayList<>();
        for (int i = 0; i < transactionDates.size(); i++) {
            try {
                Date date = format.parse(transactionDates.get(i));
                String displayDate = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(date);
                result.add(displayDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        Set<String> setStrings = new LinkedHashSet<>();
        setStrings.addAll(result);
        transactionDates.clear();
        transactionDates.addAll(setStrings);
        return transactionDates;
    }


    /**
     * Returns the stored transactions whose date matches the given "dd MMM yyyy" date.
     */
    private ArrayList<Transaction> getByDates(String dateOfTransaction) {
        // create formatter
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        // get all transactions from db
        List<Transaction> transactions = getTransactionsFromDB();

        // Requeries and reformats every stored row for each date, so a rebuild costs one full pass
        // per distinct date. Rows whose date does not parse never match.
        ArrayList<Transaction> transactionsOnDate = new ArrayList<>();
        for (Transaction transaction : transactions) {
            try {
                Date date = format.parse(transaction.getDate());
                String displayDate = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(date);

                if (dateOfTransaction.equals(displayDate)) {
                    transactionsOnDate.add(transaction);
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return transactionsOnDate;
    }

    private List<Transaction> getTransactionsFromDB() {
        // Returns live Realm results. Sorting the yyyy-MM-dd strings descending also orders them
        // newest first by calendar.
        return realm.where(Transaction.class).sort("date", Sort.DESCENDING).findAll();
    }

    @Override
    public void onLoadMore(int lastPosition, int currentPage) {
        // The adapter's page number is ignored; the fragment's own currentPage decides which page
        // is requested.
        refreshData(true);
    }

    @Override
    public void noMoreLoad(int currentPage) {

    }

    private void refreshData(boolean advance) {
        // Cleared on any call, so later resumes no longer fetch automatically through that path.
        isOnCreateCalled = false;
        // Without a registered merchant no request is made; only a running pull spinner is
        // stopped.
        if (isRegisteredQR) {
            // Skips the call while an earlier request has not yet replied. This keeps a refresh
            // and a load-more from overlapping.
            if (loadComplete == null || loadComplete) {
                loadComplete = false;
                advancePage = advance;
                Log.e("Current Page", String.valueOf(currentPage));
                String appVersion = ApplicationController.getInstance().getAppVersion();
                // Page number example: the first load asks for page 0. The first load-more asks
                // for 1 and, if rows return, sets currentPage to 1, so the next asks for 2.
                // Replies are observed on the main thread because the Realm instance is used
                // there.
                apiService.getTransactions(
                        "search_vom_payment_transactions",
                        merchant_service_srvrtid,
                        authToken,
                        username,
                        currentPage + (advance ? 1 : 0),
                        AppConstants.HISTORY_LIST_ITEMS_PER_PAGE,
                        "dtpmtprc",
                        "0",
                        clienttid,
                        AppConstants.APPID,
                        appVersion
                ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(transactionObserver);
            }
        } else if (circleRefreshLayout.isRefreshing()) {
            circleRefreshLayout.finishRefreshing();
        }
    }

    /**
     * One observer is shared by every transaction request; each subscription overwrites the
     * disposable field.
     */
    private SingleObserver<TransactionAPI> transactionObserver = new SingleObserver<TransactionAPI>() {
        @Override
        public void onSubscribe(@NonNull Disposable d) {
            disposable = d;
            if (!circleRefreshLayout.isRefreshing()) {
                // The loading dialog appears only for the first load after a fresh registration,
                // and not during a pull. The flag is reset so later loads don't show the dialog.
                if (((MainActivity) getActivity()).getIsImmediateRegister()) {
                    showLoadingDialog();
                    ((MainActivity) getActivity()).setIsImmediateRegsiter(false);
                }
            }

        }

        @Override
        public void onSuccess(@NonNull TransactionAPI transactionAPI) {

            disposable.dispose();
            // Reopens the guard in refreshData for the next request.
            loadComplete = true;

            hideLoadingDialog();
            if (circleRefreshLayout.isRefreshing()) {
                circleRefreshLayout.finishRefreshing();
            }

            // Status "0" counts as success; any other status ends the pending load-more and stores
            // nothing.
            if (transactionAPI.getStatus().equals("0")) {
                // A first-page reply replaces the store even when it is empty. The display,
                // however, is rebuilt only when rows came back.
                if (currentPage == 0 && !advancePage) {
                    addNewItems(transactionAPI.getOutput());
                } else if (transactionAPI.getOutput().size() > 0) {
                    // A later page is appended, and the page index advances only when it brought
                    // rows.
                    updateCurrentList(transactionAPI.getOutput());
                    currentPage++;
                }

                if (transactionAPI.getOutput().size() > 0) {
                    refreshDisplay();
                } else {
                    // Null ends the pending load-more with no new rows, and advancePage returns to
                    // false so the next display replaces the list.
                    adapter.onLoadMoreComplete(null);
                    advancePage = false;
                }
            } else {
                adapter.onLoadMoreComplete(null);
                advancePage = false;
            }

        }

        @Override
        public void onError(@NonNull Throwable e) {
            // Only the guard, the dialog and the spinner are reset; no message is shown and the
            // stored rows stay as they were.
            loadComplete = true;
            disposable.dispose();
            hideLoadingDialog();
            if (circleRefreshLayout.isRefreshing()) {
                circleRefreshLayout.finishRefreshing();
            }
        }
    };


    /**
     * Replaces the stored transactions with the given ones.
     */
    private void addNewItems(ArrayList<Transaction> transactions) {

        // Deleting and inserting run as two separate write transactions, so the store is empty
        // between them.
        realm.executeTransaction(realm -> realm.delete(Transaction.class));

        /**** add data to realm ****/
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(@NonNull Realm realm) {
                // Fields not set below are left as createObject produces them in the stored row.
                for (Transaction transaction : transactions) {
                    // Copies the fields that the rows and the details show.
                    Transaction copy = realm.createObject(Transaction.class);
                    copy.setSrvrtid(transaction.getSrvrtid());
                    copy.setStatus(transaction.getStatus());
                    copy.setName(transaction.getName());
                    copy.setAmount(transaction.getAmount());
                    copy.setPan(transaction.getPan());
                    copy.setCcy(transaction.getCcy());
                    copy.setImg_url(transaction.getImg_url());
                    copy.setDate(transaction.getDate());
                    copy.setMemo(transaction.getMemo());
                    realm.insert(copy);
                }
            }
        });
    }

    /**
     * Appends the given transactions to the stored ones.
     */
    private void updateCurrentList(ArrayList<Transaction> transactions) {

        /**** add data to realm ****/
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(@NonNull Realm realm) {
                // Rows are added as received, with the same field copy as addNewItems.
                for (Transaction transaction : transactions) {
                    Transaction copy = realm.createObject(Transaction.class);
                    copy.setSrvrtid(transaction.getSrvrtid());
                    copy.setStatus(transaction.getStatus());
                    copy.setName(transaction.getName());
                    copy.setAmount(transaction.getAmount());
                    copy.setPan(transaction.getPan());
                    copy.setCcy(transaction.getCcy());
                    copy.setImg_url(transaction.getImg_url());
                    copy.setDate(transaction.getDate());
                    copy.setMemo(transaction.getMemo());
                    realm.insert(copy);
                }
            }
        });
    }

    private void configureUIWithQRStatus() {

        // The registered branch shows the app bar and list, and copies the merchant's credentials
        // into the fields that refreshData sends.
        if (isRegisteredQR) {

            showWhenNoQRLayout.setVisibility(View.GONE);
            appBarLayout.setVisibility(View.VISIBLE);
            mainContent.setVisibility(View.VISIBLE);

            merchant_name = currentMerchant.getMerchant_service_name();
            merchant_service_srvrtid = currentMerchant.getMerchant_service_srvrtid();
            authToken = currentMerchant.getAuth_token();
            clienttid = currentMerchant.getClienttid();
            username = currentMerchant.getUsername();
            srvrtid = currentMerchant.getSrvrtid();
            phoneNumber = currentMerchant.getPhoneNumber();

            merchantName.setText(merchant_name);
            colMerchantName.setText(merchant_name);


            String merchant_img_url = currentMerchant.getMerchant_img_url();
            // The image URL is the configured base and the stored path joined by "/"; without a
            // path, a bundled drawable is shown.
            if (merchant_img_url != null && !StringUtils.isEmpty(merchant_img_url)) {
                String url = String.format("%s/%s", AppConstants.getImageUrl(), merchant_img_url);
                Picasso.get().load(url).into(merchantImg);
            } else {
                Picasso.get().load(R.drawable.visa).into(merchantImg);
            }
            colSubtext.setText(getResources().getString(R.string.successful_transactions));
        } else {
            // The unregistered branch empties the whole Realm database each time it runs, which
            // happens on every resume while no merchant is stored.
            realm.executeTransaction(realm -> realm.deleteAll());
            showWhenNoQRLayout.setVisibility(View.VISIBLE);
            appBarLayout.setVisibility(View.GONE);
            mainContent.setVisibility(View.GONE);

            Picasso.get().load(R.drawable.obsania_icon).into(merchantImg);
            colSubtext.setText(getString(R.string.visa_on_mobile_merhchants));

            // Builds a tutorial overlay that spotlights the home scan button and closes on touch;
            // onPause hides it.
            FancyShowCaseView fancyShowCaseView = new FancyShowCaseView.Builder(getActivity())
                    .focusOn(scanToRegisterHome)
                    .customView(R.layout.custom_scan_tutorial_view, view -> {
                    })
                    .closeOnTouch(true)
                    .fitSystemWindows(true)
                    .focusCircleRadiusFactor(0.8)
                    .build();
            fancyShowCaseView.show();

        }

    }


    private void unRegisterMerchant() {
        // The button roles are swapped: the positive button reads NO and only dismisses. The
        // negative one reads YES and sends the unregister request, which reads the merchant from
        // Realm again for its phone number and id.
        isRegisteredQR = getCurrentMerchant() != null;

        new ExpAlertDialog.Builder(getContext())
                .setTextTitle("CONFIRM")
                .setBody("Are you sure you want to unregister")
                .shouldDisplayVerticalButtons(true)
                .setPositiveButtonText("NO")
                .setPositiveTextColor(R.color.colorAccent)
                .setOnPositiveClicked((v, dialog) -> dialog.dismiss())
                .setNegativeButtonText("YES")
                .setNegativeColor(R.color.apple)
                .setOnNegativeClicked((v, dialog) -> {
                    dialog.dismiss();

                    apiService.unregisterDevice(
                            "unregister_device_for_vom_notification",
                            this.getCurrentMerchant().getPhoneNumber(),
                            this.getCurrentMerchant().getSrvrtid()
                    ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(unregisterObserver);

                })
                .setCancelable(true)
                .build()
                .show();
    }

    private SingleObserver<NetworkResponse> unregisterObserver = new SingleObserver<NetworkResponse>() {
        @Override
        public void onSubscribe(@NonNull Disposable d) {
            // Kept apart from transactionObserver's, so a refresh reply cannot dispose this one.
            unregisterDisposable = d;
            // The dialog stays up until onSuccess or onError hides it.
            showLoadingDialog();
        }

        @Override
        public void onSuccess(@NonNull NetworkResponse networkResponse) {
            unregisterDisposable.dispose();
            hideLoadingDialog();

            // On success the order matters. Realm is wiped and the layout switched first. The list
            // is then emptied and rebuilt, which shows the empty row. Preferences are reset last,
            // with the token saved before the reset and written back after it.
            if (networkResponse.getStatus().equals("0")) {
                isRegisteredQR = false;
                /** delete all data from DB **/
                realm.executeTransaction(realm -> realm.deleteAll());
                configureUIWithQRStatus();
                toggleDeleteBtn();

                clearRecyclerView();
                refreshDisplay();

                // keep the FCM device id across the preferences reset
                String fcmToken = ApplicationController.getInstance().getPreferencesFor(AppConstants.PROPERTY_FCM_TOKEN, "");

                ApplicationController.getInstance().resetPreferences();

                ApplicationController.getInstance().setPreferencesFor(
                        AppConstants.PROPERTY_FCM_TOKEN,
                        fcmToken
                );

            } else {
                // A failure status keeps the registration and all stored data, and shows the
                // default error.
                hideLoadingDialog();
                ApplicationController.getInstance().displayErrorMessage(
                        AppConstants.DEFAULT_ERROR_MSG,
                        getContext());
            }
        }

        @Override
        public void onError(@NonNull Throwable e) {
            // A network error leaves everything stored, just like a failure status.
            unregisterDisposable.dispose();
            hideLoadingDialog();
            ApplicationController.getInstance().displayErrorMessage(
                    AppConstants.DEFAULT_ERROR_MSG,
                    getContext());
        }
    };

    public void onReceiveNotification() {
        // Makes no request: the list is rebuilt from stored rows, with the flag making
        // refreshDisplay replace it whole.
        isNotification = true;
        refreshDisplay();


    }

    /**
     * method gets the merchant that user has registered to
     */
    private Merchant getCurrentMerchant() {
        // Registration is judged only by whether any Merchant row exists; the first row found is
        // used.
        RealmResults<Merchant> realmResults = realm.where(Merchant.class).findAll();

        if (realmResults != null && !realmResults.isEmpty()) {
            return realmResults.get(0);
        }
        return null;
    }

    public void displayTransactionDetails(Transaction transaction) {
        // A null memo shows as empty text; the other values go straight into %s, so a null one
        // prints as "null".
        new ExpAlertDialog.Builder(getContext())
                .setTextTitle(transaction.getName())
                .setBody(String.format("Amount: %s\nCard: %s\nStatus: %s\nDate: %s\nMemo: %s\nID: %s",
                        transaction.getDisplayAmount(), transaction.getPan(), transaction.getStatus(),
                        transaction.getDate(), StringUtils.defaultString(transaction.getMemo()), transaction.getSrvrtid()))
                .setPositiveButtonText("OK")
                .setOnPositiveClicked((v, dialog) -> dialog.dismiss())
                .build()
                .show();
    }

    public void showLoadingDialog() {
        try {
            // A new dialog is created on each call, replacing the reference; any exception, such
            // as one from a null activity, is swallowed.
            progressBarDialog = new ProgressBarDialog(getActivity());
            progressBarDialog.show();
        } catch (Exception ignored) {
        }
    }

    public void hideLoadingDialog() {
        try {
            // Hides the most recent dialog; before any dialog has been shown the field is null,
            // and the resulting exception is swallowed.
            progressBarDialog.hide();
        } catch (Exception ignored) {
        }
    }

    public void clearRecyclerView() {
        // txnItems is null before onViewCreated, and the clear is skipped then; otherwise the
        // adapter is given the emptied list.
        if (txnItems != null) {
            txnItems.clear();
            adapter.updateDataSet(txnItems);
        }
    }
}
