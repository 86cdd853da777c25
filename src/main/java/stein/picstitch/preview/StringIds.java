/*
 * Lists string resource ids as int constants for lookups such as context.getString. The numbered
 * constants come first and the readable names follow. Every numbered constant shares its value
 * with a readable one, except for two. Readable names are in rising value order apart from the
 * three aliases, so a lookup by either name returns the same string. C2DMReceiver reads
 * notificationTickerTitle and notificationTickerText to build its ticker line.
 */
package stein.picstitch.preview;

/** String IDs. These are used to reference values from the package's R.java file. */
public final class StringIds {

    /**
     * Same value as postSuccess.
     */
    public static final int id_7f07007e     = 0x7f07007e;

    /**
     * Same value as confirmText.
     */
    public static final int id_7f07003a     = 0x7f07003a;

    /**
     * Same value as liveFeedEmpty.
     */
    public static final int id_7f0701b2     = 0x7f0701b2;

    /**
     * Same value as ignoreConfirm.
     */
    public static final int id_7f070052     = 0x7f070052;

    /**
     * Same value as newsCount.
     */
    public static final int id_7f07006e     = 0x7f07006e;

    /**
     * Same value as dialogMessage.
     */
    public static final int id_7f070040     = 0x7f070040;

    /**
     * Same value as connecting.
     */
    public static final int id_7f07003b     = 0x7f07003b;

    /**
     * Same value as noTweets.
     */
    public static final int id_7f070075     = 0x7f070075;

    /**
     * Same value as aboutTemplate.
     */
    public static final int id_7f07001d     = 0x7f07001d;

    /**
     * Same value as publishedOnFormat.
     */
    public static final int id_7f070084     = 0x7f070084;

    /**
     * Same value as chatTabLabel.
     */
    public static final int id_7f070034     = 0x7f070034;

    /**
     * C2DMReceiver puts this string first in the notification ticker, followed by ": " and
     * notificationTickerText. No other constant shares its value.
     */
    public static final int notificationTickerTitle     = 0x7f070005;

    /**
     * Same value as errorPage.
     */
    public static final int id_7f070048     = 0x7f070048;

    /**
     * Same value as nearMeEmpty.
     */
    public static final int id_7f07019d     = 0x7f07019d;

    /**
     * Same value as postNoId.
     */
    public static final int id_7f07007d     = 0x7f07007d;

    /**
     * Same value as rankFormat.
     */
    public static final int id_7f07008b     = 0x7f07008b;

    /**
     * Same value as newsTabLabel.
     */
    public static final int id_7f070070     = 0x7f070070;

    /**
     * Same value as initialCountFormat.
     */
    public static final int id_7f070055     = 0x7f070055;

    /**
     * Same value as chatIdentityMessage.
     */
    public static final int id_7f0701bb     = 0x7f0701bb;

    /**
     * Same value as upgradeSucceeded.
     */
    public static final int id_7f07018b     = 0x7f07018b;

    /**
     * Same value as ignore and ignoreLabel.
     */
    public static final int id_7f070051     = 0x7f070051;

    /**
     * Same value as cachedTitle.
     */
    public static final int id_7f070031     = 0x7f070031;

    /**
     * C2DMReceiver uses this string as the second half of the ticker text, after
     * notificationTickerTitle. No other constant shares its value.
     */
    public static final int notificationTickerText     = 0x7f070098;

    /**
     * Same value as video_count.
     */
    public static final int id_7f070191     = 0x7f070191;

    /**
     * Same value as liveFeedTitle.
     */
    public static final int id_7f0701aa     = 0x7f0701aa;

    /**
     * Same value as tweetsTitle.
     */
    public static final int id_7f070176     = 0x7f070176;

    /**
     * Same value as connectingText.
     */
    public static final int id_7f07003c     = 0x7f07003c;

    /**
     * Same value as userNameHasNewline.
     */
    public static final int id_7f07018c     = 0x7f07018c;

    /**
     * Same value as chatSignInMessage.
     */
    public static final int id_7f0701c0     = 0x7f0701c0;

    /**
     * Same value as articleTabLabel.
     */
    public static final int id_7f070022     = 0x7f070022;

    /**
     * Same value as timeAgoFormat.
     */
    public static final int id_7f07015b     = 0x7f07015b;

    /**
     * Same value as tweetsTabLabel.
     */
    public static final int id_7f070175     = 0x7f070175;

    /**
     * Same value as cancelLabel.
     */
    public static final int id_7f070032     = 0x7f070032;

    /**
     * Same value as errorStatus.
     */
    public static final int id_7f07004a     = 0x7f07004a;

    /**
     * Same value as chatSettingsLabel.
     */
    public static final int id_7f0701b6     = 0x7f0701b6;

    /**
     * Same value as loginSuccess.
     */
    public static final int id_7f070066     = 0x7f070066;

    /**
     * Same value as loadFailed.
     */
    public static final int id_7f07005d     = 0x7f07005d;

    /**
     * Same value as locatingMessage.
     */
    public static final int id_7f070060     = 0x7f070060;

    /**
     * Same value as close.
     */
    public static final int id_7f070036     = 0x7f070036;

    /**
     * Same value as buttonNo.
     */
    public static final int id_7f070026     = 0x7f070026;

    /**
     * Same value as searchResultsStatus.
     */
    public static final int id_7f0700aa     = 0x7f0700aa;

    /**
     * Same value as locationFound.
     */
    public static final int id_7f070064     = 0x7f070064;

    /**
     * Same value as logoutSuccess.
     */
    public static final int id_7f070069     = 0x7f070069;

    /**
     * Same value as storeReplyMessage.
     */
    public static final int id_7f0700c0     = 0x7f0700c0;

    /**
     * Same value as loading.
     */
    public static final int id_7f07005e     = 0x7f07005e;

    /**
     * Same value as errorText.
     */
    public static final int id_7f07004b     = 0x7f07004b;

    /**
     * Same value as videosTabLabel.
     */
    public static final int id_7f070192     = 0x7f070192;

    /**
     * Same value as distanceKmFormat.
     */
    public static final int id_7f070042     = 0x7f070042;

    /**
     * Same value as distanceMilesFormat.
     */
    public static final int id_7f070043     = 0x7f070043;

    /**
     * Same value as liveFeedCount.
     */
    public static final int id_7f0701ad     = 0x7f0701ad;

    /**
     * Same value as appName.
     */
    public static final int id_7f070020     = 0x7f070020;

    /**
     * Same value as cancelText.
     */
    public static final int id_7f070033     = 0x7f070033;

    /**
     * Same value as loaded.
     */
    public static final int id_7f070056     = 0x7f070056;

    /**
     * Same value as readyStatus.
     */
    public static final int id_7f07009a     = 0x7f07009a;

    /**
     * Same value as errorPrefix.
     */
    public static final int id_7f070049     = 0x7f070049;

    /**
     * Same value as nearMeTitle.
     */
    public static final int id_7f07019b     = 0x7f07019b;

    /**
     * Same value as tweetCount.
     */
    public static final int id_7f070174     = 0x7f070174;

    /**
     * Same value as decimalLabel.
     */
    public static final int id_7f07003f     = 0x7f07003f;

    /**
     * Same value as whiteLabelNewsTitle.
     */
    public static final int id_7f070198     = 0x7f070198;

    /**
     * Same value as profMsgTooManyLines.
     */
    public static final int id_7f070080     = 0x7f070080;

    /**
     * Same value as trendingTab1.
     */
    public static final int id_7f07016a     = 0x7f07016a;

    /**
     * Same value as white_label_title.
     */
    public static final int id_7f070197     = 0x7f070197;

    /**
     * Same value as userNameTooLong.
     */
    public static final int id_7f07018e     = 0x7f07018e;

    /**
     * Same value as randomQuery and randomTitle.
     */
    public static final int id_7f07008a     = 0x7f07008a;

    /**
     * Same value as noTrendingArticles.
     */
    public static final int id_7f070074     = 0x7f070074;

    /**
     * Same value as negativeButtonText.
     */
    public static final int id_7f07006d     = 0x7f07006d;

    /**
     * Same value as yes.
     */
    public static final int id_7f070199     = 0x7f070199;

    /**
     * Same value as secondsLabel.
     */
    public static final int id_7f0700b6     = 0x7f0700b6;

    /**
     * Same value as postCancelled.
     */
    public static final int id_7f07007b     = 0x7f07007b;

    /**
     * Same value as chatCount.
     */
    public static final int id_7f0701b3     = 0x7f0701b3;

    /**
     * Same value as ok.
     */
    public static final int id_7f070076     = 0x7f070076;

    /**
     * No readable name in this class shares this value.
     */
    public static final int id_7f0701c2     = 0x7f0701c2;

    /**
     * Same value as newsEmpty.
     */
    public static final int id_7f07006f     = 0x7f07006f;

    /**
     * Same value as loadedStatus.
     */
    public static final int id_7f07005c     = 0x7f07005c;

    /**
     * Same value as positiveButtonText.
     */
    public static final int id_7f07007a     = 0x7f07007a;

    /**
     * Same value as historyCountFormat.
     */
    public static final int id_7f07004f     = 0x7f07004f;

    /**
     * Same value as mainMenuTitle.
     */
    public static final int id_7f07006a     = 0x7f07006a;

    /**
     * Same value as failure.
     */
    public static final int id_7f07004e     = 0x7f07004e;

    /**
     * Same value as historyTitle.
     */
    public static final int id_7f070050     = 0x7f070050;

    /**
     * Same value as trendingCount.
     */
    public static final int id_7f070160     = 0x7f070160;

    /**
     * Same value as proStatus.
     */
    public static final int id_7f070081     = 0x7f070081;

    /**
     * Same value as countLabel.
     */
    public static final int id_7f07003d     = 0x7f07003d;

    /**
     * Same value as timeAgo.
     */
    public static final int id_7f0700ce     = 0x7f0700ce;

    /**
     * Same value as vulgarityBlocked.
     */
    public static final int id_7f070193     = 0x7f070193;

    /**
     * Same value as trendingTitle.
     */
    public static final int id_7f070173     = 0x7f070173;

    /**
     * Same value as downgradeSucceeded.
     */
    public static final int id_7f070046     = 0x7f070046;

    /**
     * Same value as trendingTab2.
     */
    public static final int id_7f07016f     = 0x7f07016f;

    /**
     * Same value as retryLabel.
     */
    public static final int id_7f07019f     = 0x7f07019f;

    /**
     * Same value as ageFormat.
     */
    public static final int id_7f07001f     = 0x7f07001f;

    /**
     * No readable name in this class shares this value.
     */
    public static final int id_7f0701c1     = 0x7f0701c1;

    /**
     * Same value as imageCountFormat.
     */
    public static final int id_7f070053     = 0x7f070053;

    /**
     * Same value as no.
     */
    public static final int id_7f070071     = 0x7f070071;

    /**
     * Same value as buttonYes.
     */
    public static final int id_7f07002f     = 0x7f07002f;

    /**
     * Same value as no_videos.
     */
    public static final int id_7f070072     = 0x7f070072;

    /**
     * Same value as unignoreConfirm.
     */
    public static final int id_7f070178     = 0x7f070178;

    /**
     * Same value as loadingText.
     */
    public static final int id_7f07005f     = 0x7f07005f;

    /**
     * Same value as locationFailed.
     */
    public static final int id_7f070061     = 0x7f070061;

    /**
     * Same value as noProfileMessage.
     */
    public static final int id_7f070073     = 0x7f070073;

    /**
     * Same value as popularEmpty.
     */
    public static final int id_7f070078     = 0x7f070078;

    /**
     * Same value as billingRequiredMessage.
     */
    public static final int id_7f070023     = 0x7f070023;

    /**
     * Same value as moreItemsNotice.
     */
    public static final int id_7f07006c     = 0x7f07006c;

    /**
     * Same value as MENU_ITEM_TEXT.
     */
    public static final int id_7f07006b     = 0x7f07006b;

    /**
     * Same value as popularTitle.
     */
    public static final int id_7f070079     = 0x7f070079;

    /**
     * Same value as popularCount.
     */
    public static final int id_7f070077     = 0x7f070077;

    /**
     * Same value as imagesTabLabel.
     */
    public static final int id_7f070054     = 0x7f070054;

    /**
     * Same value as aboutTitle.
     */
    public static final int id_7f07001e     = 0x7f07001e;

    /**
     * Same value as trendingTab3.
     */
    public static final int id_7f070170     = 0x7f070170;

    /**
     * Same value as requestFailed.
     */
    public static final int id_7f07009b     = 0x7f07009b;

    /**
     * Same value as enterPlaceLabel.
     */
    public static final int id_7f07019e     = 0x7f07019e;

    /**
     * Same value as upgradeOfferMessage.
     */
    public static final int id_7f07017b     = 0x7f07017b;

    /**
     * Same value as downgradeConfirmMessage.
     */
    public static final int id_7f070044     = 0x7f070044;

    /**
     * Same value as chatEmpty.
     */
    public static final int id_7f0701b4     = 0x7f0701b4;

    /**
     * Same value as upgradeOfferTitle.
     */
    public static final int id_7f07018a     = 0x7f07018a;

    /**
     * Same value as clearHistoryMessage.
     */
    public static final int id_7f070035     = 0x7f070035;

    /**
     * Same value as serverAddress.
     */
    public static final int id_7f07019a     = 0x7f07019a;

    /**
     * Same value as bytes.
     */
    public static final int id_7f070030     = 0x7f070030;

    /**
     * Same value as webPageTabLabel.
     */
    public static final int id_7f070194     = 0x7f070194;

    /**
     * Same value as dateLabel.
     */
    public static final int id_7f07003e     = 0x7f07003e;

    /**
     * Same value as savedMessage.
     */
    public static final int id_7f0700a9     = 0x7f0700a9;

    /**
     * Same value as upgradedStatus.
     */
    public static final int id_7f07017a     = 0x7f07017a;

    /**
     * Same value as timeout.
     */
    public static final int id_7f07015f     = 0x7f07015f;

    /**
     * Same value as unignore and unignoreLabel.
     */
    public static final int id_7f070177     = 0x7f070177;

    /**
     * Same value as postedOn.
     */
    public static final int id_7f07007c     = 0x7f07007c;

    /**
     * Same value as nearMeCount.
     */
    public static final int id_7f07019c     = 0x7f07019c;

    /**
     * Readable names start here in rising value order. Each one except the three aliases has a
     * numbered twin above.
     */
    public static final int aboutTemplate     = 0x7f07001d;

    public static final int aboutTitle     = 0x7f07001e;

    public static final int ageFormat     = 0x7f07001f;

    public static final int appName     = 0x7f070020;

    public static final int articleTabLabel     = 0x7f070022;

    public static final int billingRequiredMessage     = 0x7f070023;

    public static final int buttonNo     = 0x7f070026;

    public static final int buttonYes     = 0x7f07002f;

    public static final int bytes     = 0x7f070030;

    public static final int cachedTitle     = 0x7f070031;

    public static final int cancelLabel     = 0x7f070032;

    public static final int cancelText     = 0x7f070033;

    public static final int chatTabLabel     = 0x7f070034;

    public static final int clearHistoryMessage     = 0x7f070035;

    public static final int close     = 0x7f070036;

    public static final int confirmText     = 0x7f07003a;

    public static final int connecting     = 0x7f07003b;

    public static final int connectingText     = 0x7f07003c;

    public static final int countLabel     = 0x7f07003d;

    public static final int dateLabel     = 0x7f07003e;

    public static final int decimalLabel     = 0x7f07003f;

    public static final int dialogMessage     = 0x7f070040;

    public static final int distanceKmFormat     = 0x7f070042;

    public static final int distanceMilesFormat     = 0x7f070043;

    public static final int downgradeConfirmMessage     = 0x7f070044;

    public static final int downgradeSucceeded     = 0x7f070046;

    public static final int errorPage     = 0x7f070048;

    public static final int errorPrefix     = 0x7f070049;

    public static final int errorStatus     = 0x7f07004a;

    public static final int errorText     = 0x7f07004b;

    public static final int failure     = 0x7f07004e;

    public static final int historyCountFormat     = 0x7f07004f;

    public static final int historyTitle     = 0x7f070050;

    public static final int ignore     = 0x7f070051;

    public static final int ignoreConfirm     = 0x7f070052;

    /**
     * Copied from ignore at compile time, so both names always select one string.
     */
    public static final int ignoreLabel     = ignore;

    public static final int imageCountFormat     = 0x7f070053;

    public static final int imagesTabLabel     = 0x7f070054;

    public static final int initialCountFormat     = 0x7f070055;

    public static final int loaded     = 0x7f070056;

    public static final int loadedStatus     = 0x7f07005c;

    public static final int loadFailed     = 0x7f07005d;

    public static final int loading     = 0x7f07005e;

    public static final int loadingText     = 0x7f07005f;

    public static final int locatingMessage     = 0x7f070060;

    public static final int locationFailed     = 0x7f070061;

    public static final int locationFound     = 0x7f070064;

    public static final int loginSuccess     = 0x7f070066;

    public static final int logoutSuccess     = 0x7f070069;

    public static final int mainMenuTitle     = 0x7f07006a;

    public static final int MENU_ITEM_TEXT     = 0x7f07006b;

    public static final int moreItemsNotice     = 0x7f07006c;

    public static final int negativeButtonText     = 0x7f07006d;

    public static final int newsCount     = 0x7f07006e;

    public static final int newsEmpty     = 0x7f07006f;

    public static final int newsTabLabel     = 0x7f070070;

    public static final int no     = 0x7f070071;

    public static final int no_videos     = 0x7f070072;

    public static final int noProfileMessage     = 0x7f070073;

    public static final int noTrendingArticles     = 0x7f070074;

    public static final int noTweets     = 0x7f070075;

    public static final int ok     = 0x7f070076;

    public static final int popularCount     = 0x7f070077;

    public static final int popularEmpty     = 0x7f070078;

    public static final int popularTitle     = 0x7f070079;

    public static final int positiveButtonText     = 0x7f07007a;

    public static final int postCancelled     = 0x7f07007b;

    public static final int postedOn     = 0x7f07007c;

    public static final int postNoId     = 0x7f07007d;

    public static final int postSuccess     = 0x7f07007e;

    public static final int profMsgTooManyLines     = 0x7f070080;

    public static final int proStatus     = 0x7f070081;

    public static final int publishedOnFormat     = 0x7f070084;

    public static final int randomQuery     = 0x7f07008a;

    /**
     * Copied from randomQuery at compile time, so the two can never differ.
     */
    public static final int randomTitle     = randomQuery;

    public static final int rankFormat     = 0x7f07008b;

    public static final int readyStatus     = 0x7f07009a;

    public static final int requestFailed     = 0x7f07009b;

    public static final int savedMessage     = 0x7f0700a9;

    public static final int searchResultsStatus     = 0x7f0700aa;

    public static final int secondsLabel     = 0x7f0700b6;

    public static final int storeReplyMessage     = 0x7f0700c0;

    public static final int timeAgo     = 0x7f0700ce;

    public static final int timeAgoFormat     = 0x7f07015b;

    public static final int timeout     = 0x7f07015f;

    public static final int trendingCount     = 0x7f070160;

    public static final int trendingTab1     = 0x7f07016a;

    public static final int trendingTab2     = 0x7f07016f;

    public static final int trendingTab3     = 0x7f070170;

    public static final int trendingTitle     = 0x7f070173;

    public static final int tweetCount     = 0x7f070174;

    public static final int tweetsTabLabel     = 0x7f070175;

    public static final int tweetsTitle     = 0x7f070176;

    public static final int unignore     = 0x7f070177;

    public static final int unignoreConfirm     = 0x7f070178;

    /**
     * Copied from unignore at compile time, so both names always select one string.
     */
    public static final int unignoreLabel     = unignore;

    public static final int upgradedStatus     = 0x7f07017a;

    public static final int upgradeOfferMessage     = 0x7f07017b;

    public static final int upgradeOfferTitle     = 0x7f07018a;

    public static final int upgradeSucceeded     = 0x7f07018b;

    public static final int userNameHasNewline     = 0x7f07018c;

    public static final int userNameTooLong     = 0x7f07018e;

    public static final int video_count     = 0x7f070191;

    public static final int videosTabLabel     = 0x7f070192;

    public static final int vulgarityBlocked     = 0x7f070193;

    public static final int webPageTabLabel     = 0x7f070194;

    public static final int white_label_title     = 0x7f070197;

    public static final int whiteLabelNewsTitle     = 0x7f070198;

    public static final int yes     = 0x7f070199;

    /**
     * The rising order continues past yes, since serverAddress has the next value up.
     */
    public static final int serverAddress     = 0x7f07019a;

    public static final int nearMeTitle     = 0x7f07019b;

    public static final int nearMeCount     = 0x7f07019c;

    public static final int nearMeEmpty     = 0x7f07019d;

    public static final int enterPlaceLabel     = 0x7f07019e;

    public static final int retryLabel     = 0x7f07019f;

    public static final int liveFeedTitle     = 0x7f0701aa;

    public static final int liveFeedCount     = 0x7f0701ad;

    public static final int liveFeedEmpty     = 0x7f0701b2;

    public static final int chatCount     = 0x7f0701b3;

    public static final int chatEmpty     = 0x7f0701b4;

    public static final int chatSettingsLabel     = 0x7f0701b6;

    public static final int chatIdentityMessage     = 0x7f0701bb;

    public static final int chatSignInMessage     = 0x7f0701c0;
}
