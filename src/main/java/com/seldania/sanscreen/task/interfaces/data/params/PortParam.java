/*
 * Describes one port by WWN, blade, number and name, and stores it as flat Action parameters whose
 * keys are a per-instance prefix plus a field suffix. The setters that take an Action update the
 * field and its parameter together, so the object and the Action stay in step, and the
 * Action-reading constructor goes the other way. The static toActionParams overloads write a whole
 * list as PORT_COUNT plus entries under PORT_0_, PORT_1_ and so on, and getActionParams reads them
 * back in the same order. Integer.MIN_VALUE marks an absent blade or number, and getDescription
 * then picks a shorter localized format.
 */
package com.seldania.sanscreen.task.interfaces.data.params;

import com.seldania.sanscreen.task.interfaces.data.Action;
import com.seldania.sanscreen.task.interfaces.data.inventory.Port;
import com.seldania.sanscreen.types.ObjectType;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;

public class PortParam implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Every prefix built by the String-prefix constructors starts with PORT_, so for list index 0
     * the WWN key is PORT_0_WWN, next to the single PORT_COUNT key.
     */
    public static final transient String PARAM_PREFIX = "PORT_";
    public static final transient String PARAM_PORT_COUNT = PARAM_PREFIX + "COUNT";
    public static final transient String PARAM_WWN = "WWN";
    public static final transient String PARAM_NUMBER = "NUMBER";
    public static final transient String PARAM_BLADE = "BLADE";
    public static final transient String PARAM_NAME = "NAME";

    /**
     * These match the literal segments VolumeMaskParam appends for its storage and host ports.
     */
    public static final String HOST_PORT_PREFIX = "HOST_PORT_";
    public static final String STORAGE_PORT_PREFIX = "STORAGE_PORT_";

    /**
     * Set only through setRootParam; it is never written to or read from an Action and is not part
     * of equals or hashCode.
     */
    private DeviceParam rootParam;

    private String wwn;
    private int number;
    private int blade;
    private String name;

    /**
     * Full key prefix, including PORT_; it stays null when the object is built by the four-value
     * constructor.
     */
    private String prefix;

    /**
     * Only the prefix is set here; the fields keep Java defaults (null strings, zero ints) until a
     * setter writes them.
     */
    public PortParam(String prefix) {
        this.prefix = PARAM_PREFIX + prefix;
    }

    /**
     * Upper-casing the WWN lets equals, which compares WWNs exactly, match values given in either
     * case.
     */
    public PortParam(String wwn, int blade, int number, String name) {
        this.wwn = (wwn != null) ? wwn.toUpperCase() : null;
        this.number = number;
        this.blade = blade;
        this.name = name;
    }

    public PortParam(String wwn, int blade, int number, String name, String prefix) {
        this.prefix = PARAM_PREFIX + prefix;
        this.wwn = (wwn != null) ? wwn.toUpperCase() : null;
        this.number = number;
        this.blade = blade;
        this.name = name;
    }

    public PortParam(PortParam portParams) {
        this.prefix = portParams.prefix;
        this.wwn = portParams.wwn;
        this.number = portParams.number;
        this.blade = portParams.blade;
        this.name = portParams.name;
    }

    /**
     * A missing blade or number becomes Integer.MIN_VALUE, and the WWN is taken as stored, without
     * upper-casing.
     */
    public PortParam(Action action, String prefix) {
        this.prefix = PARAM_PREFIX + prefix;
        this.wwn = action.getActionParameter(this.prefix + PARAM_WWN);
        this.number = action.getActionParameter(this.prefix + PARAM_NUMBER, Integer.MIN_VALUE);
        this.blade = action.getActionParameter(this.prefix + PARAM_BLADE, Integer.MIN_VALUE);
        this.name = action.getActionParameter(this.prefix + PARAM_NAME);
    }

    /**
     * A null value removes the key instead of storing it.
     */
    private void setParamter(Action action, String parameter, String val) {
        if (val != null) {
            action.setActionParameter(parameter, val);
        } else {
            action.removeActionParameter(parameter);
        }
    }

    public String getWwn() {
        return wwn;
    }

    public void setWwn(Action action, String wwn) {
        if (wwn != null) {
            wwn = wwn.toUpperCase();
        }

        this.wwn = wwn;
        setParamter(action, prefix + PARAM_WWN, wwn);
    }

    public int getNumber() {
        return number;
    }

    /**
     * The int is always written, even Integer.MIN_VALUE, so an absent number still leaves a key
     * holding that marker.
     */
    public void setNumber(Action action, int number) {
        this.number = number;
        action.setActionParameter(prefix + PARAM_NUMBER, number);
    }

    public String getName() {
        return name;
    }

    public void setName(Action action, String name) {
        this.name = name;
        setParamter(action, prefix + PARAM_NAME, name);
    }

    public int getBlade() {
        return blade;
    }

    public void setBlade(Action action, int blade) {
        this.blade = blade;
        action.setActionParameter(prefix + PARAM_BLADE, blade);
    }

    public void setPortParam(Action action, String wwn, int blade, int number, String name) {
        setWwn(action, wwn);
        setBlade(action, blade);
        setNumber(action, number);
        setName(action, name);
    }

    public void setPortParam(Action action, Port port) {
        if (port == null) {
            // A null port writes the MIN_VALUE markers and removes the WWN and name keys.
            setPortParam(action, null, Integer.MIN_VALUE, Integer.MIN_VALUE, null);
        } else {
            setPortParam(action, port.getWwn(), port.getBlade(), port.getNumber(), port.getName());
        }
    }

    public void toActionParams(Action action) {
        toActionParams(action, PARAM_PREFIX);
    }

    /**
     * Uses the given prefix as it is, without adding PORT_ and without reading the prefix field;
     * the one-argument form passes PORT_, which gives keys such as PORT_WWN.
     */
    public void toActionParams(Action action, String prefix) {
        setParamter(action, prefix + PARAM_WWN, wwn);
        action.setActionParameter(prefix + PARAM_BLADE, blade);
        action.setActionParameter(prefix + PARAM_NUMBER, number);
        setParamter(action, prefix + PARAM_NAME, name);
    }

    public static PortParam getPortParams(Action action, String prefix) {
        assert action != null : "action is null";

        return new PortParam(action, prefix);
    }

    //------------------------ for multiple ports ------------------------

    private static void setPortCount(Action action, int count) {
        // set the number of ports.
        if (count > 0) {
            action.setActionParameter(PARAM_PORT_COUNT, count);
        } else {
            // With no ports the count entry is removed, so getActionParams defaults the count to 0
            // and returns an empty array.
            action.removeActionParameters(PARAM_PORT_COUNT);
        }
    }

    public static PortParam[] toActionParams(Action action, PortParam[] ports) {
        assert action != null : "action is null";

        // A null list is treated as empty, which writes no count and no port entries.
        if (ports == null) {
            ports = new PortParam[]{};
        }

        // Removal comes first so that it cannot delete the count and per-port entries written
        // after it.
        action.removeActionParameters(PARAM_PREFIX);
        setPortCount(action, ports.length);

        PortParam[] param = new PortParam[ports.length];
        for (int i = 0; i < ports.length; i++) {
            PortParam port = ports[i];
            // Index i gives prefix i_, which the constructor turns into PORT_i_; getActionParams
            // builds the same keys, so the third port's blade is at PORT_2_BLADE.
            String portParamPrefix = i + "_";
            param[i] = new PortParam(portParamPrefix);
            // Goes through setPortParam(Action, PortParam), which writes markers for a null
            // element; the returned array holds the new prefixed objects, not the inputs.
            param[i].setPortParam(action, port);
        }

        return param;
    }

    /**
     * Set ports params.
     *
     * @param action action
     * @param portWwns ports wwn only
     */
    public static PortParam[] toActionParams(Action action, List<String> portWwns) {
        assert action != null : "action is null";

        if (portWwns == null) {
            portWwns = new LinkedList<>();
        }

        action.removeActionParameters(PARAM_PREFIX);
        setPortCount(action, portWwns.size());

        PortParam[] param = new PortParam[portWwns.size()];
        for (int i = 0; i < portWwns.size(); i++) {
            final String portWwn = portWwns.get(i);

            String portParamPrefix = i + "_";
            param[i] = new PortParam(portParamPrefix);

            // Only the WWN is known, so blade and number are written as Integer.MIN_VALUE and the
            // name key is removed.
            param[i].setWwn(action, portWwn);
            param[i].setBlade(action, Integer.MIN_VALUE);
            param[i].setNumber(action, Integer.MIN_VALUE);
            param[i].setName(action, null);
        }

        return param;
    }

    /**
     * Set ports params.
     *
     * @param action action
     * @param ports list of ports
     */
    public static PortParam[] toActionParams(Action action, Port[] ports) {
        assert action != null : "action is null";

        if (ports == null) {
            ports = new Port[]{};
        }

        action.removeActionParameters(PARAM_PREFIX);
        setPortCount(action, ports.length);

        PortParam[] param = new PortParam[ports.length];
        for (int i = 0; i < ports.length; i++) {
            String portParamPrefix = i + "_";
            param[i] = new PortParam(portParamPrefix);

            Port port = ports[i];
            // Each element is dereferenced directly, so the array must not contain null ports.
            param[i].setWwn(action, port.getWwn());
            param[i].setBlade(action, port.getBlade());
            param[i].setNumber(action, port.getNumber());
            param[i].setName(action, port.getName());
        }

        return param;
    }

    public static PortParam[] getActionParams(Action action) {
        assert action != null : "action is null";

        // The array size comes only from PORT_COUNT, which is 0 when the key is absent; entries
        // past that count are not read.
        int size = action.getActionParameter(PARAM_PORT_COUNT, 0);
        PortParam[] params = new PortParam[size];

        for (int i = 0; i < params.length; i++) {
            String portParamPrefix = i + "_";
            params[i] = new PortParam(action, portParamPrefix);
        }

        return params;
    }

    //----------------------------------------------------------------------------------

    public static String getDescription(final ResourceBundle resources,
                                        final String wwn,
                                        final String name,
                                        final int bladeNumber,
                                        final int portNumber,
                                        final ObjectType rootType,
                                        final boolean fullWwn) {

        // Without a bundle the method returns the plain PortParam{...} text that toString also
        // uses.
        if (resources != null) {
            final String number;
            // Negative values, including the Integer.MIN_VALUE marker, count as absent and become
            // null message arguments.
            if (portNumber < 0) {
                number = null;
            } else {
                number = String.valueOf(portNumber);
            }

            final String blade;
            if (bladeNumber < 0) {
                blade = null;
            } else {
                blade = String.valueOf(bladeNumber);
            }

            final String portWwn;
            if (fullWwn) {
                portWwn = wwn;
            } else {
                portWwn = Action.getShortWWN(wwn);
            }

            MessageFormat format;
            // Host and unknown roots always use hostOnly; otherwise a name is used first, then
            // blade with number, then number alone, then the WWN. Example: name null, blade
            // MIN_VALUE and number 3 on a non-host root select general.port.number.
            if (ObjectType.HOST.equals(rootType) || ObjectType.UNKNOWN.equals(rootType)) {
                format = new MessageFormat(resources.getString("general.port.hostOnly"));
            } else if (name != null) {
                format = new MessageFormat(resources.getString("general.port.name"));
            } else {
                if (blade != null && number != null) {
                    format = new MessageFormat(resources.getString("general.port.bladeAndNumber"));
                } else if (number != null) {
                    format = new MessageFormat(resources.getString("general.port.number"));
                } else {
                    format = new MessageFormat(resources.getString("general.port.wwn"));
                }
            }

            // Every format gets its arguments in the same positions: {0} blade, {1} number, {2}
            // WWN, {3} name.
            Object[] params = {blade,
                               number,
                               portWwn,
                               name};
            return format.format(params);
        }

        return getDefaultDescription(wwn, name, bladeNumber, portNumber);
    }

    public static String getDescription(final ResourceBundle resources,
                                        final PortParam port,
                                        final ObjectType rootType,
                                        final boolean fullWwn) {
        return getDescription(resources, port.getWwn(), port.getName(), port.getBlade(), port.getNumber(), rootType, fullWwn);
    }

    /**
     * get ports description as a table
     * @param resources resources
     * @param ports ports
     * @return ports description
     */
    public static String getDescription(final ResourceBundle resources,
                                        final PortParam[] ports,
                                        final ObjectType rootType,
                                        final boolean fullWwn) {
        // A non-numeric column count throws NumberFormatException, and a count of zero makes the
        // modulo below throw ArithmeticException as soon as there is one port.
        final int cols = Integer.parseInt(resources.getString("general.ports.table.columns"));
        final StringBuilder sb = new StringBuilder(resources.getString("general.ports.table.head"));

        // col is the position in the current row; a row opens when col is 0 and closes when it
        // wraps back to 0.
        int col = 0;
        //port raw
        for (PortParam port : ports) {
            if (col == 0) {
                sb.append(resources.getString("general.ports.table.raw.start"));
            }
            sb.append(resources.getString("general.ports.table.col.start"));
            sb.append(getDescription(resources, port, rootType, fullWwn));
            sb.append(resources.getString("general.ports.table.col.end"));
            col = (col + 1) % cols;
            if (col == 0) {
                sb.append(resources.getString("general.ports.table.raw.end"));
            }
        }

        // Pads the last row with empty cells. Example: 3 columns and 4 ports give one full row,
        // then one port and two empty cells, then the row end; an empty array leaves col at 0, so
        // only the head and tail are written.
        while (col != 0) {
            sb.append(resources.getString("general.ports.table.col.start"));
            sb.append(resources.getString("general.ports.table.col.empty"));
            sb.append(resources.getString("general.ports.table.col.end"));
            col = (col + 1) % cols;
            if (col == 0) {
                sb.append(resources.getString("general.ports.table.raw.end"));
            }
        }

        sb.append(resources.getString("general.ports.table.tail"));

        return sb.toString();
    }

    @Override
    public String toString() {
        return getDefaultDescription(wwn, name, blade, number);
    }

    private static String getDefaultDescription(final String wwn, final String name, final int bladeNumber,
                                                final int portNumber) {
        // A cleared port prints as PortParam{wwn=null blade=-2147483648 number=-2147483648
        // name=null}.
        StringBuilder sb = new StringBuilder("PortParam{");
        sb.append("wwn=").append(wwn);
        sb.append(" blade=").append(bladeNumber);
        sb.append(" number=").append(portNumber);
        sb.append(" name=").append(name);
        sb.append("}");
        return sb.toString();
    }

    public DeviceParam getRootParam() {
        return rootParam;
    }

    public void setRootParam(DeviceParam rootParam) {
        this.rootParam = rootParam;
    }

    /**
     * Copies another PortParam's values under this instance's prefix and ignores the source's
     * prefix; the WWN passes through setWwn, which upper-cases it.
     */
    public void setPortParam(final Action action, PortParam portParam) {
        if (portParam == null) {
            setWwn(action, null);
            setNumber(action, Integer.MIN_VALUE);
            setBlade(action, Integer.MIN_VALUE);
            setName(action, null);
        } else {
            setWwn(action, portParam.getWwn());
            setNumber(action, portParam.getNumber());
            setBlade(action, portParam.getBlade());
            setName(action, portParam.getName());
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof PortParam)) {
            return false;
        }

        PortParam portParam = (PortParam) o;

        // Only the four port fields are compared, so the same port stored under different prefixes
        // or with a different rootParam is still equal.
        if (blade != portParam.blade) {
            return false;
        }

        if (number != portParam.number) {
            return false;
        }

        if (name != null
            ? !name.equals(portParam.name)
            : portParam.name != null) {
            return false;
        }

        if (wwn != null
            ? !wwn.equals(portParam.wwn)
            : portParam.wwn != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals with multiplier 29, and counts a null WWN or name as
        // 0.
        int result = wwn != null ? wwn.hashCode() : 0;
        result = 29 * result + number;
        result = 29 * result + blade;
        result = 29 * result + (name != null ? name.hashCode() : 0);

        return result;
    }
}
