/*
 * Polls the backend for the registration status of devices that DeviceManager lists as
 * registering, and retries with a growing delay while any stay in progress. start resets the delay
 * and schedules requestRegistration on a private single-thread executor. requestRegistration sends
 * a ConsumerProductsStatusRequest only when an auth token exists and no request is in flight. Its
 * response is matched by serial number against the registering devices. Final statuses are stored
 * on the device records and persisted, and a REGISTERED match triggers a ConsumerProductsRequest.
 * A REGISTERING match or a failed request multiplies the delay by four, up to 3600 s, and
 * schedules another attempt.
 */
package com.brarera.iqos.helpers.schedulers;

import android.content.Context;

import com.annimon.stream.Stream;
import com.annimon.stream.function.Predicate;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brarera.iqos.helpers.preferences.SettingsStore;
import com.brarera.iqos.helpers.webservices.callbacks.BaseCallback;
import com.brarera.iqos.helpers.webservices.products.ConsumerProductsRequest;
import com.brarera.iqos.helpers.webservices.products.ConsumerProductsStatusRequest;
import com.brarera.iqos.helpers.webservices.products.DeviceRegistrationSyncImpl;
import com.brarera.iqos.main.analytics.AnalyticsTracker;
import com.brarera.iqos.main.analytics.errors.AnalyticsEvent;
import com.brarera.iqos.main.analytics.errors.BackendError;
import com.brarera.iqos.map.RegisteredDevice;
import com.brarera.iqos.reader.storage.charger.ChargerDeviceRepository;
import com.brarera.iqos.reader.storage.charger.HolderDeviceDao;
import com.brarera.iqos.reader.storage.device.ChargerDevice;
import com.brarera.iqos.reader.storage.device.DeviceInfo;
import com.brarera.iqos.reader.storage.device.HolderDevice;
import com.brarera.iqos.reader.utils.DeviceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class DeviceRegistrar
{
	private static final String TAG = "b";
    /**
     * 30 seconds, the delay of the first attempt after start.
     */
    private static final Double DEFAULT_DELAY = 60.0 * 0.5;
	/**
	 * Lazily created singleton guarded by the synchronized getInstance.
	 */
	private static DeviceRegistrar instance;
	private final ScheduledExecutorService executor;
	private final Runnable retryTask = this::requestRegistration;
	/**
	 * True from a successful compareAndSet until the response is handled; it blocks overlapping
	 * requests and makes scheduleRetry skip.
	 */
	private final AtomicBoolean registering = new AtomicBoolean();
	private final Context context;

	/**
	 * Static delay in seconds: 30, then 120, 480, 1920, then capped at 3600.
	 */
	private static Double retryDelay = DEFAULT_DELAY;

	private DeviceRegistrar(final Context context)
	{
		this.executor = Executors.newSingleThreadScheduledExecutor();
		this.context = context;
	}

	public static synchronized DeviceRegistrar getInstance(final Context context)
	{
		if (instance == null)
		{
			// Keeps the application context, so the singleton does not hold on to the caller's
			// context.
			instance = new DeviceRegistrar(context.getApplicationContext());
		}

		return instance;
	}

	private void processDevices(final String responseJson)
	{
		// The token was lost while the request was pending, so the registrar stops without a
		// retry.
		if (!SettingsStore.getInstance().hasAuthToken())
		{
			registering.set(false);
			return;
		}

		final Type collectionType = new TypeToken<ArrayList<RegisteredDevice>>(){}.getType();
		final List<RegisteredDevice> records = (new Gson()).fromJson(responseJson, collectionType);

		final List<DeviceInfo> deviceRecords = DeviceManager.getInstance().getRegisteringDevices();

		// Atomic holders let the lambdas below record results across all devices, since lambdas
		// cannot assign local variables.
		final AtomicBoolean registered = new AtomicBoolean(false);
		final AtomicBoolean processing = new AtomicBoolean(false);

		Stream.of(deviceRecords)
				.forEach(deviceRecord -> processDevice(records, registered, processing, deviceRecord));

		// One sync request is sent no matter how many devices turned out registered.
		if (registered.get())
		{
			final ConsumerProductsRequest request = new ConsumerProductsRequest(new DeviceRegistrationSyncImpl(context), context);
			request.execute();
		}

		// The flag is cleared before scheduleRetry, which checks it and would otherwise schedule
		// nothing.
		if (processing.get())
		{

			registering.set(false);
			increaseRetryDelay();
			scheduleRetry();
		}
		else
		{
			registering.set(false);
		}

	}

    private void processDevice(final List<RegisteredDevice> records, final AtomicBoolean outRegistered, final AtomicBoolean outProcessing, final DeviceInfo deviceRecord)
    {
        final String deviceSerial = deviceRecord.getSerialNumber();
        // Only the first record whose serial matches, ignoring case, is used; a device with no
        // matching record stays unchanged.
        Stream.of(records)
                .filter((Predicate<RegisteredDevice>) response -> matchesDevice(deviceSerial, response)).findFirst()
                .ifPresent(response -> updateDeviceStatus(outRegistered, outProcessing, deviceRecord, response));
    }

    private void updateDeviceStatus(final AtomicBoolean outRegistered, final AtomicBoolean outProcessing, final DeviceInfo deviceRecord, final RegisteredDevice response)
    {
        // A null or empty status leaves the device untouched and sets neither flag.
        if ((response.getStatus() != null) && (!response.getStatus().isEmpty()))
        {
            // Uppercased before lookup, so a status such as "registered" still matches REGISTERED.
            final DeviceInfo.RegistrationStatus statusEnum = DeviceInfo.RegistrationStatus.fromName(response.getStatus().toUpperCase());
            // REGISTERED and REGISTERING only set flags; the device record is changed only for
            // other statuses.
            if (statusEnum == DeviceInfo.RegistrationStatus.REGISTERED)
            {
                outRegistered.set(true);
            }
            else if (statusEnum == DeviceInfo.RegistrationStatus.REGISTERING)
            {
                outProcessing.set(true);
            }
            else
            {
                deviceRecord.setStatus(statusEnum);
                if (statusEnum == DeviceInfo.RegistrationStatus.FAILED)
                {
                    deviceRecord.setRegistrationFailureReason(response.getStatusMessage());
                    handleRegistrationError(response.getStatusMessage());
                }
                // The registration time is reset to 0 whenever a final non-registered status is
                // stored.
                deviceRecord.setRegistrationTime(0L);

                // Any record that is not a ChargerDevice must be a HolderDevice, or the cast
                // throws ClassCastException.
                if(deviceRecord instanceof ChargerDevice)
                {
                    ChargerDeviceRepository.getInstance().updateDeviceBySerial((ChargerDevice)deviceRecord);
                }
                else
                {
                    final HolderDevice holderDevice = (HolderDevice)deviceRecord;
                    HolderDeviceDao.getInstance().updateStatus(holderDevice);
                    HolderDeviceDao.getInstance().updateRegistrationFailure(holderDevice);
                }
            }
        }
    }

	private static boolean matchesDevice(final String deviceSerial, final RegisteredDevice response)
	{
		// deviceSerial must not be null; a null serial in the response simply fails the match.
		return deviceSerial.equalsIgnoreCase(response.getDeviceSerialNumber());
	}

    private void requestRegistration()
    {
        // compareAndSet lets only one caller start a request while another is in flight.
        if (SettingsStore.getInstance().hasAuthToken() && registering.compareAndSet(false, true))
        {
            final BaseCallback callback = new BaseCallback()
            {
                @Override
                public void onFailure(final Exception serverError)
                {
                    super.onFailure(serverError);
                    // The flag is cleared first so scheduleRetry below actually queues the retry.
                    registering.set(false);
                    increaseRetryDelay();
                    scheduleRetry();
                }

                @Override
                public void onSuccess(final String response, final int statusCode)
                {
                    super.onSuccess(response, statusCode);
                    // processDevices clears the registering flag on every path.
                    processDevices(response);
                }

                @Override
                public void onErrorResponse(final String errorResponse, final int statusCode)
                {
                    super.onErrorResponse(errorResponse, statusCode);
                    registering.set(false);
                    increaseRetryDelay();
                    scheduleRetry();
                }
            };


            final ConsumerProductsStatusRequest request = new ConsumerProductsStatusRequest(callback, context);
            request.execute();
        }
    }


    private void handleRegistrationError(final String failureReason)
    {
        // Checked first because a switch on a null string throws NullPointerException; a null
        // reason is reported as denied.
        if (failureReason != null)
        {
            switch (failureReason){

                case "DEVICE_ALREADY_REGISTERED":
                    AnalyticsTracker.getInstance().trackEvent(new AnalyticsEvent(BackendError.DEVICE_ALREADY_REGISTERED));
                    break;

                case "DEVICE_ALREADY_OWNED":
                    AnalyticsTracker.getInstance().trackEvent(new AnalyticsEvent(BackendError.DEVICE_ALREADY_REGISTERED_FOR_ANOTHER_USER));
                    break;

                // Any other failure reason is reported as a registration denial.
                default:
                    reportDenied();

            }
        } else {
            reportDenied();
        }
    }

	private void increaseRetryDelay()
	{
		// Example from the default: 30 → 120 → 480 → 1920 → 7680, clamped to 3600.
		retryDelay *= 4.0;
		if (retryDelay > 3600.0)
		{
			retryDelay = 3600.0;
		}
	}

	private void resetRetryDelay()
	{
		retryDelay = DEFAULT_DELAY;
	}

    private void reportDenied()
    {
        AnalyticsTracker.getInstance().trackEvent(new AnalyticsEvent(BackendError.DEVICE_REGISTRATION_DENIED));
	}

	private void scheduleRetry()
	{
		// While a request is in flight nothing is queued, so calling start then has no effect.
		if (!registering.get())
		{
			executor.schedule(retryTask, retryDelay.longValue(), TimeUnit.SECONDS);
		}
	}

	/**
	 * Resetting first means the first attempt runs after 30 s, whatever delay earlier failures had
	 * built up.
	 */
	public void start()
	{
		resetRetryDelay();
		scheduleRetry();
	}
}
