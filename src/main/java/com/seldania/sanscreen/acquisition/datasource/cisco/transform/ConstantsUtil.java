/*
 * Static lookup helpers that translate Cisco model enums and values into the schema's switch, port
 * and zoning types, plus decimal unit constants. Each translator is a pure mapping with no shared
 * state beyond a logger. Most return null when an input has no counterpart, and callers such as
 * createChassisPort pass that null on to the setter. The port state and port status maps cover the
 * same causes but group them differently, so one cause can yield, for example, a FAULTY state and
 * an INACTIVE status.
 */
package com.seldania.sanscreen.acquisition.datasource.cisco.transform;

import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoZoneMemberType;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.ConfigDomainIdType;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.DefaultZoneBehavior;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.EntityLedColor;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.FcIfOperMode;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.FcIfOperStatusReason;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.StatusLedColor;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.TransmitterType;
import com.seldania.sanscreen.acquisition.schema.odata2.Fabric;
import com.seldania.sanscreen.acquisition.schema.odata2.LogicalSwitch;
import com.seldania.sanscreen.acquisition.schema.odata2.Port;
import com.seldania.sanscreen.acquisition.schema.odata2.Switch;
import com.seldania.sanscreen.acquisition.schema.odata2.ZoningCapabilities;
import com.seldania.sanscreen.acquisition.util.common.PrefixLogger;

import java.util.SortedSet;

public class ConstantsUtil {
    private static final PrefixLogger logger = PrefixLogger.getLogger(ConstantsUtil.class);

    /**
     * These are decimal multipliers, not powers of two; ONE_BILLION turns bits per second into
     * whole gigabits.
     */
    public static final long ONE_THOUSAND = 1000L;
    public static final long ONE_MILLION = 1000000L;
    public static final long ONE_BILLION = 1000000000L;

    /**
     * The constructor is private so the class cannot be instantiated; every member is static.
     */
    private ConstantsUtil() {
    }

    /**
     * Joins each type's getType() text in the set's sorted order with comma-space separators, so
     * two members give "first, second". Null or empty input returns null rather than an empty
     * string.
     */
    static String translateZoneTypeList(SortedSet<CiscoZoneMemberType> types) {
        String zoneTypeList = null;
        if (types != null && types.size() > 0) {
            StringBuilder listBuilder = new StringBuilder();
            String separator = "";
            for (CiscoZoneMemberType type : types) {
                listBuilder.append(separator).append(type.getType());
                separator = ", ";
            }
            zoneTypeList = listBuilder.toString();
        }
        return zoneTypeList;
    }

    /**
     * Only STATIC maps to a static domain ID and every other configured type becomes PREFERRED.
     * The argument must be non-null, because a switch on null throws NullPointerException.
     */
    static Switch.DomainIdType translateDomainIdType(ConfigDomainIdType configDomainIdType) {
        switch (configDomainIdType) {
            case STATIC:
                return Switch.DomainIdType.STATIC;

            default:
                return Switch.DomainIdType.PREFERRED;
        }
    }

    /**
     * A logical switch is principal exactly when its WWN equals the fabric's WWN. Its WWN must be
     * non-null, because equals is called on it.
     */
    static Switch.Role translateSwitchRole(Fabric fabric, LogicalSwitch logicalSwitch) {
        if (logicalSwitch.getWWN().equals(fabric.getWWN())) {
            return Switch.Role.PRINCIPAL;
        } else {
            return Switch.Role.SUBORDINATE;
        }
    }

    /**
     * A missing license overrides every cause, so an unlicensed port reports NOT_LICENSED even
     * when its cause is none. Otherwise causes fall into online, offline, faulty, inactive and
     * unknown groups, and any cause not listed returns null.
     */
    static Port.State translatePortState(FcIfOperStatusReason operStatusCause, boolean notLicensed) {
        if (notLicensed) {
            return Port.State.NOT_LICENSED;
        }
        switch (operStatusCause) {
            case none:
            // trunkNotFullyActive counts as ONLINE here but only as WARNING in
            // translatePortStatus.
            case trunkNotFullyActive:
                return Port.State.ONLINE;

            case offline:
            case adminDown:
            case channelAdminDown:
            case parentDown:
            case portChannelMembersDown:
            case outOfService:
            case ethL2VlanDown:
            case errorDisabledReInitLimitReached:
            case unavailableNPVUpstreamPort:
            case vfcBindingInvalid:
                return Port.State.OFFLINE;

            case hwFailure:
            case loopbackDiagFailure:
            // errorDisabled is FAULTY here but INACTIVE in translatePortStatus, while its
            // re-init-limit variant is OFFLINE in both.
            case errorDisabled:
            case swFailure:
            case linkFailure:
            case elpFailureIsolation:
            case escFailureIsolation:
            case eppFailure:
            case elpFailureRevMismatch:
            case elpFailureClassFParamErr:
            case elpFailureClassNParamErr:
            case elpFailureUnknownFlowCTLCode:
            case elpFailureInvalidFlowCTLParam:
            case elpFailureInvalidPortName:
            case elpFailureInvalidSwitchName:
            case elpFailureRatovEdtovMismatch:
            case elpFailureLoopbackDetected:
            case elpFailureInvalidTxBBCredit:
            case elpFailureInvalidPayloadSize:
            case bitErrRTThresExceeded:
            case linkFailLinkReset:
            case linkFailPortInitFail:
            case linkFailPortUnusable:
            case linkFailLossOfSignal:
            case linkFailLossOfSync:
            case linkFailNOSRcvd:
            case linkFailOLSRcvd:
            case linkFailDebounceTimeout:
            case linkFailLRRcvdB2B:
            case linkFailCreditLoss:
            case linkFailRxQOverFlow:
            case linkFailTooManyINTR:
            case linkFailLIPRcvdB2B:
            case linkFailCreditLossB2B:
            case linkFailOPNYTMOB2B:
            case linkFailOPNYRETB2B:
            case linkFailLIPF8Rcvd:
            case linkFailLineCardPortShutdown:
                return Port.State.FAULTY;

            case vsanInactive:
            case domainManagerDisabled:
            // fcotNotPresent gives an INACTIVE state but a DISABLED status.
            case fcotNotPresent:
                return Port.State.INACTIVE;

            case other:
                return Port.State.UNKNOWN;

            default:
                // no corresponding port state
                return null;
        }
    }

    /**
     * Parallel to translatePortState, but with no license check and with a separate WARNING group;
     * unlisted causes return null.
     */
    static Port.Status translatePortStatus(FcIfOperStatusReason operStatusCause) {
        switch (operStatusCause) {
            case none:
                return Port.Status.OK;

            case trunkNotFullyActive:
            // unavailableNPVUpstreamPort is OFFLINE as a state yet only WARNING as a status.
            case unavailableNPVUpstreamPort:
                return Port.Status.WARNING;

            case offline:
            case adminDown:
            case channelAdminDown:
            case parentDown:
            case portChannelMembersDown:
            case outOfService:
            case ethL2VlanDown:
            case errorDisabledReInitLimitReached:
            case vfcBindingInvalid:
            case fcotNotPresent:
                return Port.Status.DISABLED;

            case hwFailure:
            case loopbackDiagFailure:
            case swFailure:
            case linkFailure:
            case elpFailureIsolation:
            case escFailureIsolation:
            case eppFailure:
            case elpFailureRevMismatch:
            case elpFailureClassFParamErr:
            case elpFailureClassNParamErr:
            case elpFailureUnknownFlowCTLCode:
            case elpFailureInvalidFlowCTLParam:
            case elpFailureInvalidPortName:
            case elpFailureInvalidSwitchName:
            case elpFailureRatovEdtovMismatch:
            case elpFailureLoopbackDetected:
            case elpFailureInvalidTxBBCredit:
            case elpFailureInvalidPayloadSize:
            case bitErrRTThresExceeded:
            case linkFailLinkReset:
            case linkFailPortInitFail:
            case linkFailPortUnusable:
            case linkFailLossOfSignal:
            case linkFailLossOfSync:
            case linkFailNOSRcvd:
            case linkFailOLSRcvd:
            case linkFailDebounceTimeout:
            case linkFailLRRcvdB2B:
            case linkFailCreditLoss:
            case linkFailRxQOverFlow:
            case linkFailTooManyINTR:
            case linkFailLIPRcvdB2B:
            case linkFailCreditLossB2B:
            case linkFailOPNYTMOB2B:
            case linkFailOPNYRETB2B:
            case linkFailLIPF8Rcvd:
            case linkFailLineCardPortShutdown:
                return Port.Status.FAULTY;

            case errorDisabled:
            case vsanInactive:
            case domainManagerDisabled:
                return Port.Status.INACTIVE;

            case other:
                return Port.Status.UNKNOWN;

            default:
                // no corresponding port status
                return null;
        }
    }

    /**
     * Four transmitter kinds get display text and any other returns null, which createChassisPort
     * still sets on the port.
     */
    static String translateGbicType(TransmitterType transmitterType) {
        switch (transmitterType) {
            case longWaveLaser:
                return "Long wave laser";

            case shortWaveLaser:
                return "Short wave laser";

            case longWaveLaserCostReduced:
                return "Long wave laser cost reduced";

            case electrical:
                return "Electrical";

            default:
                return null;        // no translation
        }
    }

    /**
     * The status LED is checked first and decides the result whenever it maps. An unmapped status
     * color is logged and then falls through to the system LED, and null is returned when neither
     * maps or both are null. For example, a null status with a green system LED gives OK, while a
     * red status with a green system LED gives FAULTY.
     */
    static Switch.Status translateColors(StatusLedColor statusLedColor, EntityLedColor systemLedColor) {
        if (statusLedColor != null) {
            switch (statusLedColor) {
                case green:
                case amber:
                    return Switch.Status.OK;

                case red:
                    return Switch.Status.FAULTY;

                case yellow:
                    return Switch.Status.WARNING;

                case blue:
                    return Switch.Status.FAULTY;

                case white:
                case unknown:
                    return Switch.Status.UNKNOWN;
                // There is no return here, so control leaves the switch and goes on to the system
                // LED check.
                default:
                    logger.error("Unsupported StatusLedColor: " + statusLedColor);
            }
        }

        if (systemLedColor != null) {
            switch (systemLedColor) {
                case off:
                    return Switch.Status.UNKNOWN;

                case green:
                case amber:
                    return Switch.Status.OK;

                case red:
                    return Switch.Status.FAULTY;

                default:
                    logger.error("Unsupported EntityLedColor: " + systemLedColor);
            }
        }
        return null;
    }

    /**
     * deny maps to RESTRICT and permit maps to PERMIT; null or any other value returns null.
     */
    static ZoningCapabilities.ZoningBehavior translateDefaultZoningBehavior(DefaultZoneBehavior dzb) {
        if (dzb == null) {
            return null;
        }
        switch (dzb) {
            case deny:
                return ZoningCapabilities.ZoningBehavior.RESTRICT;
            case permit:
                return ZoningCapabilities.ZoningBehavior.PERMIT;
            default:
                return null;
        }
    }

    /**
     * auto maps to the generic G_PORT, and npPort and tnpPort both collapse to NP_PORT; unlisted
     * modes return null. The argument must be non-null for the switch.
     */
    static Port.Type translatePortType(FcIfOperMode portType) {
        switch (portType) {
            case tePort:
                return Port.Type.TE_PORT;

            case tfPort:
                return Port.Type.TF_PORT;

            case flPort:
                return Port.Type.FL_PORT;

            case fPort:
                return Port.Type.F_PORT;

            case ePort:
                return Port.Type.E_PORT;

            case auto:
                return Port.Type.G_PORT;

            case npPort:
            case tnpPort:
                return Port.Type.NP_PORT;

            default:
                return null;        // no translation
        }
    }
}
