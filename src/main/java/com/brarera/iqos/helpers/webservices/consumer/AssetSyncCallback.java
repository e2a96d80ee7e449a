/*
 * Handles the product lookup response for one stored device. It takes the first product in the
 * JSON array and copies its identifiers onto the stored device, or onto a charger's attached
 * holder when the serial number matches that holder instead. It then saves the device through the
 * store that fits its type and derives an image asset key from the product's material fields.
 * loadAsset reports completion at once when the asset file or a partial download already exists;
 * otherwise it requests a signed media URL, and the inner AssetDetailsCallback starts the
 * download. Outcomes go to the optional ConfirmationListener as onPositive or onNegative, and most
 * paths also track an AssetSyncFinishedEvent on the event bus.
 */
package com.brarera.iqos.helpers.webservices.consumer;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brarera.iqos.api.model.ConsumerProduct;
import com.brarera.iqos.helpers.download.ConfigStore;
import com.brarera.iqos.helpers.webservices.callbacks.BaseCallback;
import com.brarera.iqos.helpers.webservices.media.SignMediaUrlList;
import com.brarera.iqos.main.events.models.AssetSyncFinishedEvent;
import com.brarera.iqos.main.application.IQOSApplication;
import com.brarera.iqos.main.json.GsonHelper;
import com.brarera.iqos.main.webservices.media.MediaInfo;
import com.brarera.iqos.reader.storage.charger.ChargerDeviceRepository;
import com.brarera.iqos.reader.storage.charger.HolderDeviceDao;
import com.brarera.iqos.reader.storage.charger.PendingChargerRepository;
import com.brarera.iqos.reader.storage.device.ChargerDevice;
import com.brarera.iqos.reader.storage.device.DeviceInfo;
import com.brarera.iqos.reader.storage.device.HolderDevice;
import com.brarera.iqos.reader.storage.device.PendingChargerDevice;
import com.brarera.iqos.reader.utils.DeviceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AssetSyncCallback  extends BaseCallback{
    private static final String TAG = "j";
    /**
     * Updated in place from the response and then persisted; its serial number is what the
     * response's device serial is matched against.
     */
    private DeviceInfo storedItem;
    private Context context;
    /**
     * Optional; every use in this class and the inner callback is null-checked.
     */
    private ConfirmationListener listener;

    public AssetSyncCallback(DeviceInfo item, Context context) {
        this.storedItem = item;
        this.context = context;
    }

    /**
     * A transport failure only signals the end of the sync and a negative result; no device data
     * is touched.
     */
    @Override
    public void onFailure(Exception e) {
        super.onFailure(e);
        IQOSApplication.getInstance().getEventBus().track(new AssetSyncFinishedEvent());
        if (listener != null){
            listener.onNegative();
        }
    }

    @Override
    public void onSuccess(String response, int statusCode) {
        super.onSuccess(response, statusCode);
        // The body is read as a JSON array of products and only element 0 is used; a null or empty
        // array leads to the negative branch further down.
        List<ConsumerProduct> products = (List<ConsumerProduct>) GsonHelper.fromJson(response, new TypeToken<ArrayList<ConsumerProduct>>() {}.getType());

        ConsumerProduct product = null;
        if (products!=null && !products.isEmpty()) {
            product = products.get(0);
        }

        if (product!=null) {
            String fileName = null;
            if (product.getMaterial() != null) {
                // Joins the four material fields with underscores and adds .png, e.g. prefix P,
                // series S, model A15, suffix X gives P_S_A15_X.png; string concatenation turns a
                // null field into the text null.
                fileName = product.getMaterial().getPrefix() + "_" +product.getMaterial().getSeries() + "_" + product.getMaterial().getModel() + "_" + product.getMaterial().getSuffix() + ".png";
            }
            // The serial comparison picks whose fields are updated: the stored device when it
            // matches, otherwise the charger's holder when that matches; when neither matches,
            // nothing is saved and no event or listener call follows.
            if (storedItem.getSerialNumber()!=null && storedItem.getSerialNumber().equals(product.getDeviceSerialNumber())) {
                storedItem.setCodeIdentify(product.getCodentifyId());
                storedItem.setParentProductId(product.getParentProductId());
                storedItem.setParentCodeIdentify(product.getParentCodentifyId());
                storedItem.setProductId(product.getProductId());
                if (fileName != null) {
                    storedItem.setAssetKey(fileName);
                    loadAsset(fileName);
                }
                // A15 models also load the matching A14 image
                if (storedItem instanceof ChargerDevice) {
                    // Chargers are field-updated through their repository before any companion
                    // asset is requested.
                    ChargerDeviceRepository.getInstance().updateFieldsOf((ChargerDevice) storedItem);
                    if (product.getMaterial() != null && product.getMaterial().getModel().contains("A15")) {
                        // Swaps D0201 for D0101 in the prefix and A15 for A14 in the model, e.g.
                        // D0201_S_A15_X.png becomes D0101_S_A14_X.png; each loadAsset call can
                        // notify the listener and track an event on its own, so one sync can
                        // report twice.
                        loadAsset(product.getMaterial().getPrefix().replace("D0201", "D0101") + "_" + product.getMaterial().getSeries() + "_" + product.getMaterial().getModel().replace("A15", "A14") + "_" + product.getMaterial().getSuffix() + ".png");
                    }
                }
                else if (storedItem instanceof PendingChargerDevice) {
                    // Pending chargers are saved whole rather than field-updated, then get the
                    // same companion asset as chargers.
                    PendingChargerRepository.getInstance().saveDevice((PendingChargerDevice) storedItem);
                    if (product.getMaterial() != null && product.getMaterial().getModel().contains("A15")) {
                        loadAsset(product.getMaterial().getPrefix().replace("D0201", "D0101") + "_" + product.getMaterial().getSeries() + "_" + product.getMaterial().getModel().replace("A15", "A14") + "_" + product.getMaterial().getSuffix() + ".png");
                    }
                }
                else if (storedItem instanceof HolderDevice) {
                    // Holders get only their own asset, with no companion image.
                    HolderDeviceDao.getInstance().updateDeviceFields((HolderDevice) storedItem);
                }
            }
            else if ((storedItem instanceof ChargerDevice) && ((ChargerDevice) storedItem).getHolderDevice()!=null && ((ChargerDevice) storedItem).getHolderDevice().getSerialNumber().equals(product.getDeviceSerialNumber())) {
                    ((ChargerDevice) storedItem).getHolderDevice().setCodeIdentify(product.getCodentifyId());
                    ((ChargerDevice) storedItem).getHolderDevice().setParentProductId(product.getParentProductId());
                    ((ChargerDevice) storedItem).getHolderDevice().setParentCodeIdentify(product.getParentCodentifyId());
                    ((ChargerDevice) storedItem).getHolderDevice().setProductId(product.getProductId());
                    // Same asset handling as the matched device, but the key is stored on the
                    // holder.
                    if (fileName != null) {
                        ((ChargerDevice) storedItem).getHolderDevice().setAssetKey(fileName);
                        loadAsset(fileName);
                    }
                    // Only the holder record is saved here; the charger itself is not rewritten on
                    // this path.
                    HolderDeviceDao.getInstance().updateDeviceFields(((ChargerDevice) storedItem).getHolderDevice());
            }
        }
        else {
            // No usable product is treated like a failure: negative result plus the finished
            // event.
            if (listener != null) {
                listener.onNegative();
            }
            IQOSApplication.getInstance().getEventBus().track(new AssetSyncFinishedEvent());
        }
    }

    /**
     * A non-success HTTP status is handled exactly like a transport failure.
     */
    @Override
    public void onErrorResponse(String response, int statusCode) {
        super.onErrorResponse(response, statusCode);
        IQOSApplication.getInstance().getEventBus().track(new AssetSyncFinishedEvent());
        if (listener != null){
            listener.onNegative();
        }
    }

    /**
     * A finished asset file and an in-progress download both count as present, so an asset is
     * never requested twice; only when both are missing is a signed URL requested.
     */
    private void loadAsset(String assetKey) {
        if (assetKey!=null) {
            File assetFile = ConfigStore.getInstance().getAssetFile(assetKey);
            File downloadingFile = ConfigStore.getInstance().getDownloadingFile(assetKey);
            if ((assetFile!=null && assetFile.exists()) || (downloadingFile != null && downloadingFile.exists())){
                if (listener != null) {
                    listener.onPositive();
                }
                IQOSApplication.getInstance().getEventBus().track(new AssetSyncFinishedEvent());
            } else {
                AssetDetailsCallback callback = new AssetDetailsCallback(assetKey);
                // The key is placed under assets_v3/ and passed through getFlexibleEnvPath before
                // signing; the reply arrives in AssetDetailsCallback.
                new SignMediaUrlList(SignMediaUrlList.getFlexibleEnvPath("assets_v3/"+assetKey), callback, context).execute();
            }
        }
    }

    /**
     * Inner (non-static) so it can reach the outer listener; it holds one asset key and removes
     * that key's partial download file when the URL request fails.
     */
    public class AssetDetailsCallback extends BaseCallback {
        private final String assetKey;

        AssetDetailsCallback(String assetKey) {
            this.assetKey = assetKey;
        }

        @Override
        public void onFailure(Exception e) {
            super.onFailure(e);
            // Deleting the leftover partial file matters because loadAsset treats an existing
            // download file as present and would skip a later request.
            File downloadingFile = ConfigStore.getInstance().getDownloadingFile(assetKey);
            if (downloadingFile!=null && downloadingFile.exists()) {
                downloadingFile.delete();
            }
            if (listener != null){
                listener.onNegative();
            }
        }

        @Override
        public void onSuccess(String response, int statusCode) {
            super.onSuccess(response, statusCode);

            try {
                // Parsing sits inside the try, so malformed JSON or an exception from
                // downloadAsset leads to the cleanup and negative branch.
                ArrayList<MediaInfo> mediaItems = new Gson().fromJson(response, new TypeToken<ArrayList<MediaInfo>>() {
                }.getType());

                // Exactly one item with a non-null URL is required; any other count, or a null
                // URL, ends here with no listener call and no event.
                if (mediaItems != null && mediaItems.size() == 1 && mediaItems.get(0).getUrl()!=null) {
                    // The listener is told positive and the event tracked as soon as downloadAsset
                    // returns, right after a device update broadcast.
                    ConfigStore.getInstance().downloadAsset(mediaItems.get(0).getUrl(), assetKey);
                    DeviceManager.getInstance().broadcastDeviceUpdate();
                    IQOSApplication.getInstance().getEventBus().track(new AssetSyncFinishedEvent());

                    if (listener != null) {
                        listener.onPositive();
                    }
                }
            }
            catch (Exception e){
                // String.valueOf turns a null exception message into the text null.
                Log.e(TAG, String.valueOf(e.getMessage()));
                File downloadingFile = ConfigStore.getInstance().getDownloadingFile(assetKey);
                if (downloadingFile!=null && downloadingFile.exists()) {
                    downloadingFile.delete();
                }
                if (listener != null){
                    listener.onNegative();
                }
            }
        }

        @Override
        public void onErrorResponse(String response, int statusCode) {
            super.onErrorResponse(response, statusCode);
            // Same cleanup and negative result as onFailure.
            File downloadingFile = ConfigStore.getInstance().getDownloadingFile(assetKey);
            if (downloadingFile!=null && downloadingFile.exists()) {
                downloadingFile.delete();
            }
            if (listener != null){
                listener.onNegative();
            }
        }
    }
}
