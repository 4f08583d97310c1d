/*
 * Serves two roles chosen by the kind byte. checkAvailability compares local and remote module
 * versions and records the outcome in a ModuleSelection, while get returns one flag value per
 * kind, from eleven branches. The AppMeasurementReceiver constructor fixes kind at 12, which both
 * methods handle in their default branch; the byte constructor accepts any kind.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.measurement.AppMeasurementReceiver;

import java.util.Objects;

public final class ModuleAvailabilityChecker implements ModuleSelectionPolicy, ValueSupplier {
    public final byte kind;

    public ModuleAvailabilityChecker(AppMeasurementReceiver receiver) {
        this.kind = 12;
    }

    /**
     * The selection is 0 when both versions are 0, 1 when local is below remote, and -1 otherwise.
     * For example, local 0 and remote 5 give 1, local 7 and remote 3 give -1, equal versions 4 and
     * 4 give -1, and 0 and 0 give 0. Kind 13 always requests the remote version with true.
     */
    public ModuleSelection checkAvailability(Context context, String module, ModuleVersionSource checker) {
        switch (this.kind) {
            case 13:
                ModuleSelection result = new ModuleSelection();
                
                result.localVersion = checker.getLocalVersion(context, module);
                result.remoteVersion = checker.getRemoteVersion(context, module, true);
                int local = result.localVersion;
                int remote = result.remoteVersion;

                if (local == 0) {
                    if (remote == 0) {
                        result.selection = 0;
                        return result;
                    }
                    local = 0;
                }

                if (local < remote) {
                    result.selection = 1;
                } else {
                    result.selection = -1;
                }

                return result;

            default:
                result = new ModuleSelection();
                
                local = checker.getLocalVersion(context, module);
                result.localVersion = local;

                // The remote version is requested with false when a local version exists, and with
                // true only when local is 0.
                if (local != 0) {
                    remote = checker.getRemoteVersion(context, module, false);
                } else {
                    remote = checker.getRemoteVersion(context, module, true);
                }
                result.remoteVersion = remote;

                local = result.localVersion;
                remote = result.remoteVersion;

                if (local == 0) {
                    if (remote == 0) {
                        result.selection = 0;
                        return result;
                    }
                    local = 0;
                }

                if (local < remote) {
                    result.selection = 1;
                } else {
                    result.selection = -1;
                }

                return result;
        }
    }

    /**
     * Each branch fetches its holder's supplier instance and rejects null, but then reads the flag
     * from a static field of that class. The flag value must be non-null, or requireNonNull throws
     * NullPointerException. Kinds 7 and 8 read two different EventFlags values, while kind 9 and
     * every kind outside 0 to 9 read two ClientFlags values.
     */
    @Override
    public Object get() {
        switch (this.kind) {
            case 0:
                Object obj0 = CollectionFlagsHolder.SUPPLIER.get();
                CollectionFlags provider0 = (CollectionFlags) obj0;
                Objects.requireNonNull(provider0);

                obj0 = CollectionFlags.collectionEnabled.value();

                Boolean bool0 = (Boolean) obj0;
                Objects.requireNonNull(bool0);

                return bool0;

            case 1:
                Object obj1 = CollectionFlagsHolder.SUPPLIER.get();
                CollectionFlags provider1 = (CollectionFlags) obj1;
                Objects.requireNonNull(provider1);

                obj1 = CollectionFlags.deferredCollection.value();

                Boolean bool1 = (Boolean) obj1;
                Objects.requireNonNull(bool1);

                return bool1;

            case 2:
                Object obj2 = ConsentFlagsHolder.SUPPLIER.get();
                ConsentFlags provider2 = (ConsentFlags) obj2;
                Objects.requireNonNull(provider2);

                obj2 = ConsentFlags.consentEnabled.value();

                Boolean bool2 = (Boolean) obj2;
                Objects.requireNonNull(bool2);

                return bool2;

            case 3:
                Object obj3 = LimitFlagsHolder.SUPPLIER.get();
                LimitFlags provider3 = (LimitFlags) obj3;
                Objects.requireNonNull(provider3);

                obj3 = LimitFlags.maxCount.value();

                Long longValue3 = (Long) obj3;
                Objects.requireNonNull(longValue3);

                // Narrowing keeps only the low 32 bits: a value of 4294967297L comes back as 1.
                return (int) longValue3.longValue();

            case 4:
                Object obj4 = UploadFlagsHolder.SUPPLIER.get();
                UploadFlags provider4 = (UploadFlags) obj4;
                Objects.requireNonNull(provider4);

                obj4 = UploadFlags.uploadEnabled.value();

                Boolean bool4 = (Boolean) obj4;
                Objects.requireNonNull(bool4);

                return bool4;

            case 5:
                Object obj5 = SessionFlagsHolder.SUPPLIER.get();
                SessionFlags provider5 = (SessionFlags) obj5;
                Objects.requireNonNull(provider5);

                obj5 = SessionFlags.sessionEnabled.value();

                Boolean bool5 = (Boolean) obj5;
                Objects.requireNonNull(bool5);

                return bool5;

            case 6:
                Object obj6 = ServiceFlagsHolder.SUPPLIER.get();
                ServiceFlags provider6 = (ServiceFlags) obj6;
                Objects.requireNonNull(provider6);

                obj6 = ServiceFlags.serviceEnabled.value();

                Boolean bool6 = (Boolean) obj6;
                Objects.requireNonNull(bool6);

                return bool6;

            case 7:
                Object obj7 = EventFlagsHolder.SUPPLIER.get();
                EventFlags provider7 = (EventFlags) obj7;
                Objects.requireNonNull(provider7);

                obj7 = EventFlags.eventLoggingEnabled.value();

                Boolean bool7 = (Boolean) obj7;
                Objects.requireNonNull(bool7);

                return bool7;

            case 8:
                Object obj8 = EventFlagsHolder.SUPPLIER.get();
                EventFlags provider8 = (EventFlags) obj8;
                Objects.requireNonNull(provider8);

                obj8 = EventFlags.eventBatchingEnabled.value();

                Boolean bool8 = (Boolean) obj8;
                Objects.requireNonNull(bool8);

                return bool8;

            case 9:
                Object obj9 = ClientFlagsHolder.SUPPLIER.get();
                ClientFlags provider9 = (ClientFlags) obj9;
                Objects.requireNonNull(provider9);

                obj9 = ClientFlags.clientEnabled.value();

                Boolean bool9 = (Boolean) obj9;
                Objects.requireNonNull(bool9);

                return bool9;

            default:
                Object obj10 = ClientFlagsHolder.SUPPLIER.get();
                ClientFlags provider10 = (ClientFlags) obj10;
                Objects.requireNonNull(provider10);

                obj10 = ClientFlags.clientFallbackEnabled.value();

                Boolean bool10 = (Boolean) obj10;
                Objects.requireNonNull(bool10);

                return bool10;
        }
    }

    /**
     * Any byte is accepted; in get, kinds outside 0 to 9 use the default branch, and in
     * checkAvailability, every kind except 13 uses the default branch.
     */
    public ModuleAvailabilityChecker(byte kind) {
        this.kind = kind;
    }
}
