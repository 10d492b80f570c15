/*
 * Fetches ad responses and the images they name on a background thread, and stores them through
 * AdManager.network. AdManager.adMode, fullFetch, forceReload and adsCached together pick one
 * request sequence. Each request builds a URL from AdNetwork.requestBaseUrl and sends it through
 * AdManager.network.request when connectionMode is 1, or from AdNetwork.directBaseUrl through
 * AdNetwork.requestDirect otherwise. It decodes the reply as UTF-8 and, if isValidResponse accepts
 * it, saves it to a numbered slot and calls processAds, which downloads the images listed in the
 * shared adInfo and adSlots arrays. Whether the run finishes or throws, it ends by setting
 * adsLoaded, clearing AdNetwork.loading and calling AdManager.setStatus(1).
 */
package unnamed;

import java.util.Vector;

public final class AdLoader implements Runnable {

    @Override
    public final void run() {
        try {
            // This branch runs for adMode 1 when a reload is forced or nothing is cached. It makes
            // two requests for campaignIds[0], with scheduler "-1" and then "0", and saves them to
            // slots 8 and 7. Here the save flag !useCache || forceReload || !adsCached is always
            // true, because the branch condition already makes forceReload or !adsCached true.
            if (AdManager.adMode == 1 && (AdManager.forceReload || !AdManager.adsCached)) {
                String[] param = buildParams(AdNetwork.campaignIds[0], "-1");
                byte[] reply;
                if (AdManager.connectionMode == 1) {
                    // The value returned by getInstance is discarded; the request itself goes
                    // through the static AdManager.network field.
                    AdManager.getInstance();
                    reply = AdManager.network.request(AdManager.buildUrl(AdNetwork.requestBaseUrl + AdManager.adPath, param, false), "");
                } else {
                    AdManager.getInstance();
                    reply = AdNetwork.requestDirect(AdManager.buildUrl(AdNetwork.directBaseUrl + AdManager.adPath, param, false), "");
                }
                // Resetting to "" first means a null reply is checked as an empty string rather
                // than keeping text from an earlier run.
                firstResponse = "";
                if (reply != null) {
                    firstResponse = new String(reply, "UTF-8");
                }
                // An invalid response still calls saveResponse for slot 8, but with an empty
                // string, so the slot is written on both paths.
                if (AdManager.network.isValidResponse(firstResponse, false, true)) {
                    AdManager.network.saveResponse(!AdManager.useCache || AdManager.forceReload || !AdManager.adsCached, firstResponse, 8);
                    processAds(2, !AdManager.useCache || AdManager.forceReload || !AdManager.adsCached);
                } else {
                    AdManager.network.saveResponse(!AdManager.useCache || AdManager.forceReload || !AdManager.adsCached, "", 8);
                }
                param = buildParams(AdNetwork.campaignIds[0], "0");
                if (AdManager.connectionMode == 1) {
                    AdManager.getInstance();
                    reply = AdManager.network.request(AdManager.buildUrl(AdNetwork.requestBaseUrl + AdManager.adPath, param, false), "");
                } else {
                    AdManager.getInstance();
                    reply = AdNetwork.requestDirect(AdManager.buildUrl(AdNetwork.directBaseUrl + AdManager.adPath, param, false), "");
                }
                secondResponse = "";
                if (reply != null) {
                    secondResponse = new String(reply, "UTF-8");
                }
                if (AdManager.network.isValidResponse(secondResponse, false, true)) {
                    AdManager.network.saveResponse(!AdManager.useCache || AdManager.forceReload || !AdManager.adsCached, secondResponse, 7);
                    processAds(1, !AdManager.useCache || AdManager.forceReload || !AdManager.adsCached);
                } else {
                    AdManager.network.saveResponse(!AdManager.useCache || AdManager.forceReload || !AdManager.adsCached, "", 7);
                }
            } else if (AdManager.adMode == 1 && AdManager.fullFetch) {
                String[] param = buildParams("0", "0");
                byte[] reply;
                if (AdManager.connectionMode == 1) {
                    AdManager.getInstance();
                    reply = AdManager.network.request(AdManager.buildUrl(AdNetwork.requestBaseUrl + AdManager.adPath, param, false), "");
                } else {
                    AdManager.getInstance();
                    reply = AdNetwork.requestDirect(AdManager.buildUrl(AdNetwork.directBaseUrl + AdManager.adPath, param, false), "");
                }
                bannerResponse = "";
                if (reply != null) {
                    bannerResponse = new String(reply, "UTF-8");
                }
                if (AdManager.network.isValidResponse(bannerResponse, true, true)) {
                    AdManager.network.saveResponse(!AdManager.useCache || AdManager.forceReload || !AdManager.adsCached, bannerResponse, 6);
                    processAds(0, !AdManager.useCache || AdManager.forceReload || !AdManager.adsCached);
                } else {
                    AdManager.network.saveResponse(!AdManager.useCache || AdManager.forceReload || !AdManager.adsCached, "", 6);
                }
                // If imageIds is null, imageIds.length throws a NullPointerException, which skips
                // the rest of this branch and ends the run through the catch block.
                Vector imageCache = new Vector();

                for (int j = 0; j < imageIds.length; j++) {
                    // Each banner image is named by the campaign in adInfo[0] and its own id under
                    // "in".
                    param = (new String[]{
                                "cn", AdManager.clientName, "ca", adInfo[0], "in", imageIds[j], "w", AdManager.displayWidth, "h", AdManager.displayHeight
                            });
                    if (AdManager.connectionMode == 1) {
                        AdManager.getInstance();
                        reply = AdManager.network.request(AdManager.buildUrl(AdNetwork.requestBaseUrl + AdManager.imagePath, param, false), "");
                    } else {
                        AdManager.getInstance();
                        reply = AdNetwork.requestDirect(AdManager.buildUrl(AdNetwork.directBaseUrl + AdManager.imagePath, param, false), "");
                    }
                    // Inserting at index j keeps the replies in imageIds order, and a null reply
                    // is stored as a null element.
                    imageCache.insertElementAt(reply, j);
                }

                // Images are saved only when there is at least one id. In this branch forceReload
                // is false, so the second argument equals !useCache.
                if (imageIds.length != 0) {
                    if (!AdManager.useCache || AdManager.forceReload) {
                        AdManager.network.saveImages(imageCache, true);
                    } else {
                        AdManager.network.saveImages(imageCache, false);
                    }
                }
                // These two requests repeat the first branch's pair (scheduler "-1" to slot 8, "0"
                // to slot 7), but take the campaign id from adInfo[0] instead of campaignIds[0].
                param = buildParams(adInfo[0], "-1");
                if (AdManager.connectionMode == 1) {
                    AdManager.getInstance();
                    reply = AdManager.network.request(AdManager.buildUrl(AdNetwork.requestBaseUrl + AdManager.adPath, param, false), "");
                } else {
                    AdManager.getInstance();
                    reply = AdNetwork.requestDirect(AdManager.buildUrl(AdNetwork.directBaseUrl + AdManager.adPath, param, false), "");
                }
                thirdResponse = "";
                if (reply != null) {
                    thirdResponse = new String(reply, "UTF-8");
                }
                if (AdManager.network.isValidResponse(thirdResponse, false, true)) {
                    AdManager.network.saveResponse(!AdManager.useCache || AdManager.forceReload || !AdManager.adsCached, thirdResponse, 8);
                    processAds(2, !AdManager.useCache || AdManager.forceReload || !AdManager.adsCached);
                } else {
                    AdManager.network.saveResponse(!AdManager.useCache || AdManager.forceReload || !AdManager.adsCached, "", 8);
                }
                param = buildParams(adInfo[0], "0");
                if (AdManager.connectionMode == 1) {
                    AdManager.getInstance();
                    reply = AdManager.network.request(AdManager.buildUrl(AdNetwork.requestBaseUrl + AdManager.adPath, param, false), "");
                } else {
                    AdManager.getInstance();
                    reply = AdNetwork.requestDirect(AdManager.buildUrl(AdNetwork.directBaseUrl + AdManager.adPath, param, false), "");
                }
                fourthResponse = "";
                if (reply != null) {
                    fourthResponse = new String(reply, "UTF-8");
                }
                if (AdManager.network.isValidResponse(fourthResponse, false, true)) {
                    AdManager.network.saveResponse(!AdManager.useCache || AdManager.forceReload || !AdManager.adsCached, fourthResponse, 7);
                    processAds(1, !AdManager.useCache || AdManager.forceReload || !AdManager.adsCached);
                } else {
                    AdManager.network.saveResponse(!AdManager.useCache || AdManager.forceReload || !AdManager.adsCached, "", 7);
                }
            } else if (AdManager.adMode == 1 && !AdManager.fullFetch) {
                String[] param = buildParams(AdNetwork.campaignIds[0], "-1");
                byte[] reply;
                if (AdManager.connectionMode == 1) {
                    AdManager.getInstance();
                    reply = AdManager.network.request(AdManager.buildUrl(AdNetwork.requestBaseUrl + AdManager.adPath, param, false), "");
                } else {
                    AdManager.getInstance();
                    reply = AdNetwork.requestDirect(AdManager.buildUrl(AdNetwork.directBaseUrl + AdManager.adPath, param, false), "");
                }
                firstResponse = "";
                if (reply != null) {
                    firstResponse = new String(reply, "UTF-8");
                }
                if (AdManager.network.isValidResponse(firstResponse, false, true)) {
                    AdManager.network.saveResponse(AdManager.useCache, firstResponse, 8);
                    processAds(2, AdManager.useCache);
                } else {
                    AdManager.network.saveResponse(AdManager.useCache, "", 8);
                }
                param = buildParams(AdNetwork.campaignIds[0], "0");
                if (AdManager.connectionMode == 1) {
                    AdManager.getInstance();
                    reply = AdManager.network.request(AdManager.buildUrl(AdNetwork.requestBaseUrl + AdManager.adPath, param, false), "");
                } else {
                    AdManager.getInstance();
                    reply = AdNetwork.requestDirect(AdManager.buildUrl(AdNetwork.directBaseUrl + AdManager.adPath, param, false), "");
                }
                secondResponse = "";
                if (reply != null) {
                    secondResponse = new String(reply, "UTF-8");
                }
                if (AdManager.network.isValidResponse(secondResponse, false, true)) {
                    AdManager.network.saveResponse(AdManager.useCache, secondResponse, 7);
                    processAds(1, AdManager.useCache);
                } else {
                    AdManager.network.saveResponse(AdManager.useCache, "", 7);
                }
            } else if (AdManager.adMode == 3) {
                String[] param = buildParams(AdNetwork.campaignIds[0], AdNetwork.campaignIds[1]);
                byte[] reply;
                if (AdManager.connectionMode == 1) {
                    AdManager.getInstance();
                    reply = AdManager.network.request(AdManager.buildUrl(AdNetwork.requestBaseUrl + AdManager.adPath, param, false), "");
                } else {
                    AdManager.getInstance();
                    reply = AdNetwork.requestDirect(AdManager.buildUrl(AdNetwork.directBaseUrl + AdManager.adPath, param, false), "");
                }
                singleResponse = "";
                if (reply != null) {
                    singleResponse = new String(reply, "UTF-8");
                }
                if (AdManager.network.isValidResponse(singleResponse, false, true)) {
                    AdManager.network.saveResponse(AdManager.useCache, singleResponse, 9);
                    processAds(3, AdManager.useCache);
                } else {
                    AdManager.network.saveResponse(AdManager.useCache, "", 9);
                }
            }
            // This flag is set even when every response was invalid; it records that the run
            // finished, not that ads exist.
            AdManager.adsLoaded = true;
            // reloadCount allows at most two reloads. Starting from 0, the first run raises it to
            // 1 and reloads, the second raises it to 2 and reloads, and a third run sees 2 and
            // skips the reload.
            if (AdManager.adMode == 1 && AdManager.reloadCount < 2) {
                AdManager.reloadCount++;
                AdNetwork.reload();
            }
            AdNetwork.loading = false;
            AdManager.getInstance();
            AdManager.setStatus(1);
        } catch (Exception exception) {
            AdManager.adsLoaded = true;
            AdNetwork.loading = false;
            AdManager.getInstance();
            AdManager.setStatus(1);
        }
    }

    /**
     * After this, a run that reaches processAds or the fullFetch branch hits the null arrays,
     * throws, and ends through run's catch block until the arrays are set again.
     */
    public static void clearCache() {
        imageIds = null;
        extraParams = null;
        adInfo = null;
        adSlots = null;
    }

    /**
     * type tags the response: 2 for slot 8, 1 for slot 7, 0 for slot 6, 3 for slot 9. overwrite
     * passes the caller's save flag through unchanged.
     */
    private void processAds(int type, boolean overwrite) {
        Vector ad;
        int i;
        // adInfo[6] holds the slot count as decimal text. Non-numeric text throws
        // NumberFormatException, which propagates to run's catch. adSlots needs at least that many
        // entries.
        int adCount = Integer.parseInt(adInfo[6]);
        for (i = 0; i < adCount; i++) {
            // Each slot fetches its own "ai" image; none is carried over from an earlier slot.
            altImage = null;
            // As used below, an ad record holds its type as text at element 0, an "ii" image id at
            // element 2, and an "ai" image id or "-1" at element 3.
            ad = (Vector) adSlots[i].elementAt(0);
            String[] param;
            // Only types 1 and 2 download anything; every other value falls to default and the
            // slot is skipped.
            switch (Integer.valueOf((String) ad.elementAt(0)).intValue()) {
                default:
                    break;

                // Type 2 always requests the "ii" image, and also the "ai" image when element 3 is
                // not "-1".
                case 2:
                    param = new String[]{
                        "cn", AdManager.clientName, "ca", adInfo[0], "ii", (String) ad.elementAt(2), "w", AdManager.displayWidth, "h", AdManager.displayHeight
                    };
                    if (AdManager.connectionMode == 1) {
                        AdManager.getInstance();
                        secondaryImage = AdManager.network.request(AdManager.buildUrl(AdNetwork.requestBaseUrl + AdManager.imagePath, param, false), "");
                    } else {
                        AdManager.getInstance();
                        secondaryImage = AdNetwork.requestDirect(AdManager.buildUrl(AdNetwork.directBaseUrl + AdManager.imagePath, param, false), "");
                    }
                    if (!ad.elementAt(3).equals("-1")) {
                        param = (new String[]{
                                    "cn", AdManager.clientName, "ca", adInfo[0], "ai", (String) ad.elementAt(3), "w", AdManager.displayWidth, "h", AdManager.displayHeight
                                });
                        if (AdManager.connectionMode == 1) {
                            AdManager.getInstance();
                            altImage = AdManager.network.request(AdManager.buildUrl(AdNetwork.requestBaseUrl + AdManager.imagePath, param, false), "");
                        } else {
                            AdManager.getInstance();
                            altImage = AdNetwork.requestDirect(AdManager.buildUrl(AdNetwork.directBaseUrl + AdManager.imagePath, param, false), "");
                        }
                    }
                    // The list holds the "ii" image first and the "ai" image second. If only the
                    // "ai" image arrived, it sits at index 0.
                    if (secondaryImage != null || altImage != null) {
                        imageList = new Vector();
                        if (secondaryImage != null) {
                            imageList.addElement(secondaryImage);
                        }
                        if (altImage != null) {
                            imageList.addElement(altImage);
                        }
                        // The third argument is true only for the first slot (i == 0) and false
                        // for every later one.
                        if (i == 0) {
                            AdManager.network.saveAdImages(overwrite, type, true, imageList);
                        } else {
                            AdManager.network.saveAdImages(overwrite, type, false, imageList);
                        }
                    }
                    break;

                case 1:
                    // Unlike type 2, a type 1 slot whose "ii" id is "-1" downloads nothing, even
                    // when it has an "ai" id.
                    if (!ad.elementAt(2).equals("-1")) {
                        param = (new String[]{
                                    "cn", AdManager.clientName, "ca", adInfo[0], "ii", (String) ad.elementAt(2), "w", AdManager.displayWidth, "h", AdManager.displayHeight
                                });
                        if (AdManager.connectionMode == 1) {
                            AdManager.getInstance();
                            primaryImage = AdManager.network.request(AdManager.buildUrl(AdNetwork.requestBaseUrl + AdManager.imagePath, param, false), "");
                        } else {
                            AdManager.getInstance();
                            primaryImage = AdNetwork.requestDirect(AdManager.buildUrl(AdNetwork.directBaseUrl + AdManager.imagePath, param, false), "");
                        }
                        if (!ad.elementAt(3).equals("-1")) {
                            param = (new String[]{
                                        "cn", AdManager.clientName, "ca", adInfo[0], "ai", (String) ad.elementAt(3), "w", AdManager.displayWidth, "h", AdManager.displayHeight
                                    });
                            if (AdManager.connectionMode == 1) {
                                AdManager.getInstance();
                                altImage = AdManager.network.request(AdManager.buildUrl(AdNetwork.requestBaseUrl + AdManager.imagePath, param, false), "");
                            } else {
                                AdManager.getInstance();
                                altImage = AdNetwork.requestDirect(AdManager.buildUrl(AdNetwork.directBaseUrl + AdManager.imagePath, param, false), "");
                            }
                        }
                        if (primaryImage != null || altImage != null) {
                            imageList = new Vector();
                            if (primaryImage != null) {
                                imageList.addElement(primaryImage);
                            }
                            if (altImage != null) {
                                imageList.addElement(altImage);
                            }
                            if (i == 0) {
                                AdManager.network.saveAdImages(overwrite, type, true, imageList);
                            } else {
                                AdManager.network.saveAdImages(overwrite, type, false, imageList);
                            }
                        }
                    }
                    break;
            }
        }

    }

    /**
     * Returns alternating keys and values, eight pairs in all, for buildUrl. adType goes under
     * "ca", scheduler under "oi", and "v" always carries the same fixed value.
     */
    private static String[] buildParams(String adType, String scheduler) {
        return (new String[]{
                    "cn", AdManager.clientName, "s", AdNetwork.sessionIds[0], "ca", adType, "oi", scheduler, "v", "18973", "w", AdManager.displayWidth, "h", AdManager.displayHeight, "ci", AdManager.clientId
                });
    }
    private byte[] primaryImage = null;
    private byte[] secondaryImage = null;
    private String firstResponse;
    private String secondResponse;
    private String singleResponse;
    private String bannerResponse;
    private String fourthResponse;
    private String thirdResponse;
    /**
     * As used here, index 0 is the campaign id sent as "ca" and index 6 is the slot count. The
     * static block sizes the array to eight entries.
     */
    public static String adInfo[];
    public static String imageIds[];
    public static Vector adSlots[];
    public static String extraParams[];
    public static int loadCounter;
    private Vector imageList;
    public static int retryCounter;
    /**
     * processAds resets this to null at the start of each slot, while primaryImage and
     * secondaryImage are always reassigned before they are read.
     */
    private byte altImage[] = null;

    static {
        adInfo = new String[8];
    }
}
