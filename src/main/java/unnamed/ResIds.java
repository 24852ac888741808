/*
 * Holds only int constants that give the app's screens, adapters, dialogs and listeners their own
 * names for the generated my.app.R layouts, view ids, strings, colours, drawables and styles; no
 * code runs here. Several view names are aliases of one R.id, grouped below by the screen whose
 * layout holds the view.
 */
package unnamed;

public final class ResIds {
	// Resource ids under the names the code uses; a view that a screen finds under one name and its listener tests under another has one R.id.

	// Layouts
	public static final int layoutMain = my.app.R.layout.activity_main;
	public static final int layoutDownBox = my.app.R.layout.activity_down_box;
	public static final int layoutFileManage = my.app.R.layout.activity_file_manage;
	public static final int activity_search = my.app.R.layout.activity_search;
	public static final int activity_setting = my.app.R.layout.activity_setting;
	public static final int activity_video_detail = my.app.R.layout.activity_video_detail;
	public static final int web_layout = my.app.R.layout.web_layout;
	public static final int layoutDownList = my.app.R.layout.fragment_down_list;
	public static final int fragment_video_list = my.app.R.layout.fragment_video_list;
	public static final int fragment_video_site = my.app.R.layout.fragment_video_site;
	public static final int layoutSimpleDialog = my.app.R.layout.dialog_simple;
	public static final int layoutSelectDialog = my.app.R.layout.dialog_select_item;
	/**
	 * ChannelNavAdapter inflates each category tab from this layout and then looks up itemTitle in
	 * it; a layout without that id makes findViewById return null and the setText call throw.
	 */
	public static final int channelItemLayout = my.app.R.layout.item_channel;
	public static final int navItemLayout = my.app.R.layout.item_nav;
	public static final int siteItemLayout = my.app.R.layout.item_site;
	public static final int videoItemLayout = my.app.R.layout.item_video;
	public static final int downItemLayout = my.app.R.layout.item_download;
	public static final int fileItemLayout = my.app.R.layout.item_file;
	public static final int selectItemLayout = my.app.R.layout.item_select;

	// Ids: main screen (MainClickListener)
	public static final int searchButton = my.app.R.id.searchButton;
	/**
	 * Same value as searchButton, so a check against menuLayout and one against searchButton match
	 * the same view; on the main screen a click on it opens the search screen.
	 */
	public static final int menuLayout = my.app.R.id.searchButton;
	public static final int downBoxButton = my.app.R.id.downBoxButton;
	/**
	 * Alias of downBoxButton; on the main screen a click on that view opens the download box.
	 */
	public static final int leftButton = my.app.R.id.downBoxButton;
	public static final int settingButton = my.app.R.id.settingButton;
	/**
	 * Alias of settingButton; a click opens the settings screen. Pointing either alias at another
	 * R.id splits the pair into two different views.
	 */
	public static final int rightButton = my.app.R.id.settingButton;
	public static final int videoPager = my.app.R.id.videoPager;
	public static final int channelScrollView = my.app.R.id.channelScrollView;
	/**
	 * Parent of the tab strip's items: the tests count its children, one per category, four after
	 * a good load and one when loading fails.
	 */
	public static final int container = my.app.R.id.container;
	public static final int indicator = my.app.R.id.indicator;
	/**
	 * Shared by the category tab layout and the select dialog rows; findViewById searches only
	 * inside the view it is called on, so the two never clash.
	 */
	public static final int itemTitle = my.app.R.id.itemTitle;
	/**
	 * The GridView on the first page of the main pager; each child is one site from the site list
	 * response.
	 */
	public static final int site_grid = my.app.R.id.site_grid;
	/**
	 * The test expects this view's background to be a ColorDrawable of the site's background
	 * colour and siteNameText to take the site's text colour.
	 */
	public static final int siteLayout = my.app.R.id.siteLayout;
	public static final int siteIcon = my.app.R.id.siteIcon;
	public static final int siteNameText = my.app.R.id.siteNameText;
	public static final int video_list = my.app.R.id.video_list;
	public static final int progress_bar = my.app.R.id.progress_bar;
	public static final int thumbImage = my.app.R.id.thumbImage;
	public static final int durationText = my.app.R.id.durationText;
	public static final int videoTitleText = my.app.R.id.videoTitleText;
	public static final int viewsText = my.app.R.id.viewsText;
	public static final int extractButton = my.app.R.id.extractButton;

	// Ids: download box (DownBoxClickListener: backButton, settingButton)
	public static final int backButton = my.app.R.id.backButton;
	public static final int navScrollView = my.app.R.id.navScrollView;
	public static final int downNav = my.app.R.id.downNav;
	public static final int downPager = my.app.R.id.downPager;
	public static final int indicator_container = my.app.R.id.indicator_container;
	public static final int indicator_text = my.app.R.id.indicator_text;
	public static final int titleText = my.app.R.id.titleText;
	public static final int downListView = my.app.R.id.downListView;
	public static final int adLayout = my.app.R.id.adLayout;
	public static final int statusText = my.app.R.id.statusText;
	public static final int deleteButton = my.app.R.id.deleteButton;

	// Ids: folder chooser (FileManageClickListener: backButton, confirmButton)
	public static final int confirmButton = my.app.R.id.confirmButton;
	/**
	 * Alias of confirmButton in the folder chooser.
	 */
	public static final int actionButton = my.app.R.id.confirmButton;
	public static final int fileHeader = my.app.R.id.fileHeader;
	public static final int fileListView = my.app.R.id.fileListView;
	public static final int fileFooter = my.app.R.id.fileFooter;
	public static final int spaceText = my.app.R.id.spaceText;
	public static final int fileRadio = my.app.R.id.fileRadio;
	public static final int enterButton = my.app.R.id.enterButton;

	// Ids: search (SearchClickListener: backButton, searchSubmitButton)
	public static final int back_btn = my.app.R.id.backButton;
	public static final int searchSubmitButton = my.app.R.id.searchSubmitButton;
	/**
	 * Equal to searchSubmitButton.
	 */
	public static final int search_btn = my.app.R.id.searchSubmitButton;
	public static final int query_edit = my.app.R.id.query_edit;
	public static final int search_list = my.app.R.id.search_list;

	// Ids: settings (SettingClickListener: backButton, downPathButton, clearCacheButton, downModeButton)
	public static final int clearCacheButton = my.app.R.id.clearCacheButton;
	/**
	 * The three settings rows share ids with their buttons, so cache_layout, path_layout and
	 * mode_layout match clicks on clearCacheButton, downPathButton and downModeButton
	 * respectively.
	 */
	public static final int cache_layout = my.app.R.id.clearCacheButton;
	public static final int downPathButton = my.app.R.id.downPathButton;
	public static final int path_layout = my.app.R.id.downPathButton;
	public static final int downModeButton = my.app.R.id.downModeButton;
	public static final int mode_layout = my.app.R.id.downModeButton;
	public static final int downmodel_tbtn = my.app.R.id.downmodel_tbtn;
	public static final int downpath_tv = my.app.R.id.downpath_tv;
	public static final int version_tv = my.app.R.id.version_tv;

	// Ids: video detail (VideoDetailClickListener: detailDownloadButton)
	public static final int detailDownloadButton = my.app.R.id.detailDownloadButton;
	/**
	 * Alias of detailDownloadButton.
	 */
	public static final int down_btn = my.app.R.id.detailDownloadButton;
	public static final int title_tv = my.app.R.id.title_tv;
	public static final int viewcount_tv = my.app.R.id.viewcount_tv;
	public static final int likecount_tv = my.app.R.id.likecount_tv;
	public static final int dislikecount_tv = my.app.R.id.dislikecount_tv;
	public static final int web_container = my.app.R.id.web_container;
	public static final int hint_layout = my.app.R.id.hint_layout;
	public static final int scroll_view = my.app.R.id.scroll_view;
	public static final int related_list = my.app.R.id.related_list;

	// Ids: web screen (WebClickListener; back_btn is backButton, more_btn/menu_btn are settingButton,
	// share_btn is searchButton and download_btn is downBoxButton, as above)
	public static final int pageBackButton = my.app.R.id.pageBackButton;
	/**
	 * close_btn and forward_btn below name the page navigation buttons pageBackButton and
	 * pageForwardButton.
	 */
	public static final int close_btn = my.app.R.id.pageBackButton;
	public static final int pageForwardButton = my.app.R.id.pageForwardButton;
	public static final int forward_btn = my.app.R.id.pageForwardButton;
	/**
	 * Both names reuse the main screen's settingButton id; the view lives in the web layout, so
	 * the web screen finds its own copy.
	 */
	public static final int more_btn = my.app.R.id.settingButton;
	public static final int menu_btn = my.app.R.id.settingButton;
	public static final int homeButton = my.app.R.id.homeButton;
	/**
	 * star_btn is homeButton, and favorite_btn below is webDownloadButton, not a separate view.
	 */
	public static final int star_btn = my.app.R.id.homeButton;
	/**
	 * share_btn and download_btn reuse the main toolbar's searchButton and downBoxButton ids.
	 */
	public static final int share_btn = my.app.R.id.searchButton;
	public static final int download_btn = my.app.R.id.downBoxButton;
	public static final int webDownloadButton = my.app.R.id.webDownloadButton;
	public static final int favorite_btn = my.app.R.id.webDownloadButton;
	public static final int retryButton = my.app.R.id.retryButton;
	/**
	 * Alias of retryButton.
	 */
	public static final int refresh_btn = my.app.R.id.retryButton;
	public static final int loading_bar = my.app.R.id.loading_bar;
	public static final int errpage_lay = my.app.R.id.errpage_lay;
	public static final int footer_lay = my.app.R.id.footer_lay;
	public static final int ad_container = my.app.R.id.ad_container;

	// Ids: simple dialog
	public static final int titleLayout = my.app.R.id.titleLayout;
	public static final int dialogTitle = my.app.R.id.dialogTitle;
	public static final int dialogMessage = my.app.R.id.dialogMessage;
	public static final int buttonsLayout = my.app.R.id.buttonsLayout;
	public static final int buttonDivider = my.app.R.id.buttonDivider;
	public static final int positiveButton = my.app.R.id.positiveButton;
	public static final int negativeButton = my.app.R.id.negativeButton;

	// Ids: select dialog (also searchButton, confirmButton, thumbImage, itemTitle as above)
	public static final int closeButton = my.app.R.id.closeButton;
	public static final int cancelButton = my.app.R.id.cancelButton;
	public static final int itemMessage = my.app.R.id.itemMessage;
	public static final int progressBar = my.app.R.id.progressBar;
	public static final int itemList = my.app.R.id.itemList;
	public static final int noDataText = my.app.R.id.noDataText;
	public static final int selectRadio = my.app.R.id.selectRadio;
	public static final int sizeText = my.app.R.id.sizeText;

	// Strings
	public static final int categoryAll = my.app.R.string.categoryAll;
	/**
	 * Shown as a toast on the first back press at the main screen; the test compares it with the
	 * latest toast text.
	 */
	public static final int exitHint = my.app.R.string.exitHint;
	/**
	 * Toast text when the category list fails to load.
	 */
	public static final int loadFailed = my.app.R.string.loadFailed;
	public static final int net_error_msg = my.app.R.string.net_error_msg;
	public static final int net_exception_msg = my.app.R.string.net_exception_msg;
	public static final int tabDownloading = my.app.R.string.tabDownloading;
	public static final int tabDownloaded = my.app.R.string.tabDownloaded;
	public static final int taskExists = my.app.R.string.taskExists;
	/**
	 * views_label and viewsLabelText are two separate string resources, not aliases, and can hold
	 * different text.
	 */
	public static final int views_label = my.app.R.string.views_label;
	public static final int viewsLabelText = my.app.R.string.viewsLabelText;
	public static final int noSelectionMessage = my.app.R.string.noSelectionMessage;
	public static final int noSelectionText = my.app.R.string.noSelectionText;
	public static final int noDataMessage = my.app.R.string.noDataMessage;
	public static final int tipMessage = my.app.R.string.tipMessage;
	public static final int extractErrorText = my.app.R.string.extractErrorText;
	public static final int extractFailedText = my.app.R.string.extractFailedText;
	public static final int preparingText = my.app.R.string.preparingText;
	public static final int networkErrorText = my.app.R.string.networkErrorText;
	public static final int invalidUrlText = my.app.R.string.invalidUrlText;
	public static final int pauseText = my.app.R.string.pauseText;
	public static final int finishedText = my.app.R.string.finishedText;
	public static final int clearCacheTitle = my.app.R.string.clearCacheTitle;
	public static final int clearCacheMessage = my.app.R.string.clearCacheMessage;
	public static final int clearingCacheText = my.app.R.string.clearingCacheText;
	public static final int deleteText = my.app.R.string.deleteText;
	public static final int deleteMessageText = my.app.R.string.deleteMessageText;
	public static final int fileNotFoundText = my.app.R.string.fileNotFoundText;

	// Colours
	public static final int colorActive = my.app.R.color.colorActive;
	/**
	 * color_selected and selectedColor are distinct colour resources from colorActive, as are the
	 * three normal colours from colorInactive; changing one does not change the others.
	 */
	public static final int color_selected = my.app.R.color.color_selected;
	public static final int selectedColor = my.app.R.color.selectedColor;
	public static final int colorInactive = my.app.R.color.colorInactive;
	public static final int colorNormal = my.app.R.color.colorNormal;
	public static final int color_normal = my.app.R.color.color_normal;
	public static final int normalColor = my.app.R.color.normalColor;

	// Drawables: backgrounds of the download row's action button
	public static final int downingBackground = my.app.R.drawable.bg_downing;
	public static final int pausedBackground = my.app.R.drawable.bg_paused;
	public static final int finishedBackground = my.app.R.drawable.bg_finished;

	// Styles
	public static final int simpleDialogTheme = my.app.R.style.simpleDialogTheme;
	public static final int selectDialogTheme = my.app.R.style.selectDialogTheme;
}
