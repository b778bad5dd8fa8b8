package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.utils;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.Utils;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymDirectorKey;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDirector;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDirector.Type;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixInstance;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixPort;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.utils.symmetrix.NotSymmetrixException;
import com.seldania.sanscreen.acquisition.utils.symmetrix.SymConvert;
import com.seldania.sanscreen.acquisition.utils.symmetrix.SymConvertException;
import com.seldania.sanscreen.acquisition.utils.symmetrix.SymInfo;

/**
 * Static helpers that derive director port WWNs and find directors in a Symmetrix model by
 * reference key.
 */
public class DirectorUtils {

    /**
     * Create a new port in the parent director. When adding a port, a globally unique id needs to be provided.
     * The generated WWN is used both as the port WWN and as the node WWN of the port.
     */
    public static void createAndAddDirectorPortByNumber(SymmetrixDirector director, int portNum) throws DataSourceErrorException,
                                                                                                SchemaException {
        // The WWN depends only on the serial, the director canonical id and the port number, so
        // the same inputs always produce the same port identity.
        String portWWN = generatePortWWN(director.getParent().getSymId(), director.getCanonicalId(), portNum);
        SymmetrixPort port = director.createAndAddPort(portWWN);
        port.setNodeWWN(portWWN);
        port.setPortNumber(portNum);
    }

    /**
     * Calculates the WWN for a given director/port combination. Only the part of the director identity
     * after the first "-" is used.
     *
     * @param symId The symmetrix serial ID
     * @param director_ident The director identity
     * @param portnum The port number on the director (as an integer)
     * @return A WWN in the standard format: "XX:XX:XX:XX:XX:XX:XX:XX", or null if no director identity is given.
     * @throws DataSourceErrorException Flagged as internal error if the calculation fails.
     */
    public static String generatePortWWN(String symId, String director_ident, int portnum) throws DataSourceErrorException {
        if (director_ident == null) {
            return null;
        }

        try {
            // indexOf returns -1 when there is no dash, so adding 1 gives 0 and the whole identity
            // is kept; "FA-7E" becomes "7E".
            String  ident = director_ident.substring(director_ident.indexOf("-") + 1);
            // VMAX and PowerMax serial numbers take the VMAX conversion. Every other serial takes
            // the older conversion.
            if (Utils.isVmaxSerialNumber(symId) ||
                Utils.isPowerMaxSerialNumber(symId)) {
                return CommonUtils.formatWWN(
                        SymConvert.toWWN_VMAX(
                                new SymInfo(ident, portnum, symId)));
            }
            return CommonUtils.formatWWN(
                    SymConvert.toWWN(
                            new SymInfo(ident, portnum, symId)));
        } catch (NotSymmetrixException | SymConvertException e) {
            // Both conversion failures are reported as an internal error. The message holds all
            // three inputs so the failing combination can be reproduced.
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, null,
                    "Failed to create Symmetrix port WWN: symid: " + symId + "; director: " + director_ident + "; portnum: "
                            + portnum, e);
        }
    }

    /**
     * Find the director in a model by the raw id reference key
     *
     * @param symmetrix The Symmetrix instance
     * @param rawId The director raw id
     * @param errorIfNotFound Whether an exception should be thrown when the director can not be found
     * @return The director object or null if it could not be found and exception was set to false
     * @throws DataSourceErrorException when the director could not be found and an error is requested
     */
    public static SymmetrixDirector lookupDirectorByRawId(SymmetrixInstance symmetrix, String rawId, boolean errorIfNotFound) throws
                                                                                                                   DataSourceErrorException {
        SymDirectorKey dirKey = SymDirectorKey.createReferenceKeyFromRawId(symmetrix.getKey(), rawId);
        SymmetrixDirector director = symmetrix.getDirectors().get(dirKey);
        // A null return happens only when errorIfNotFound is false. Otherwise a missing director
        // is reported as inconsistent data.
        if ((director == null) && errorIfNotFound) {
            throw new DataSourceErrorException(DataSourceErrorType.INCONSISTENT_DATA, "Missing director with id " + rawId, null);
        }
        return director;
    }

    /**
     * Find the director in a model by the director type and symbolic id
     *
     * @param symmetrix Parent symmetrix
     * @param type director type (director name)
     * @param symbolic director symbolic id
     * @param errorIfNotFound Whether an exception should be thrown when the director can not be found
     * @return The director object or null if it could not be found and exception was set to false
     * @throws DataSourceErrorException when the director could not be found and an error is requested
     */
    public static SymmetrixDirector lookupDirectorByTypeAndSymbolic(SymmetrixInstance symmetrix, Type type, String symbolic,
            boolean errorIfNotFound) throws DataSourceErrorException {
        SymDirectorKey dirKey = SymDirectorKey.createReferenceKeyFromTypeAndSymbolic(symmetrix.getKey(), type, symbolic);
        SymmetrixDirector director = symmetrix.getDirectors().get(dirKey);
        // Same rule as the raw id lookup. Here the key is built from type and symbolic id instead.
        if ((director == null) && errorIfNotFound) {
            String msg = "Missing director for " + type.getDisplayString() + " " + symbolic;
            throw new DataSourceErrorException(DataSourceErrorType.INCONSISTENT_DATA, msg, null);
        }
        return director;
    }

    /**
     * Looks up a director object by iterating through all the known director types
     * and try to resolve the global director ID in each of the types.
     */
    public static SymmetrixDirector lookupDirectorBySymbolicId(SymmetrixInstance symmetrix, String symbolicId) {
        // Types are tried in declaration order and the first match wins. Types without a prefix
        // string are never tried. Returns null when no type resolves the id.
        for (Type type : Type.values()) {
            String prefix = type.getPrefixString();
            if (prefix != null) {
                SymmetrixDirector director = findDirector(symmetrix, symbolicId, type);
                if (director != null) {
                    return director;
                }
            }
        }
        return null;
    }

    /**
     * Builds a reference key only for lookup; a director missing from the map yields null.
     */
    private static SymmetrixDirector findDirector(SymmetrixInstance symmetrix, String symbolicId, Type type) {
        SymDirectorKey dirKey = SymDirectorKey.createReferenceKeyFromTypeAndSymbolic(symmetrix.getKey(), type, symbolicId);
        return symmetrix.getDirectors().get(dirKey);
    }
}
