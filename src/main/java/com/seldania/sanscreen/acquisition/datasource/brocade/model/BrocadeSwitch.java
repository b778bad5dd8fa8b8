/*
 * Models one switch as an XML node keyed only by its WWN. It holds scalar properties and three
 * child collections: ports, trunks and ISLs. String setters normalise raw text into enum values.
 * setModelNumber parses a "major.minor" number, turns it into a display model name and rebuilds
 * the set of possible ICL slot ids, so ICL checks always follow the last model number set. Ports
 * can be found by index or WWN, marshalling writes attributes before the child groups, and
 * subclasses supply the fabric through getFabric.
 */
package com.seldania.sanscreen.acquisition.datasource.brocade.model;

import com.seldania.sanscreen.acquisition.schema.Node;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.SingletonKey;
import com.seldania.sanscreen.acquisition.schema.XMLNode;
import com.seldania.sanscreen.acquisition.schema.odata2.Switch;
import com.seldania.sanscreen.acquisition.util.common.PrefixLogger;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public abstract class BrocadeSwitch<P extends Node> extends XMLNode<P> {

    public enum Health {
        ;

    }

    /**
     * Each mode carries display text; toString returns it and setMode(String) matches raw text
     * against it.
     */
    public enum Mode {

        NATIVE ("Native"),
        INTEROP ("Interop"),
        ACCESS ("Access"),
        MCDATA_FABRIC ("McDATA Fabric"),
        MCDATA_OPEN_FABRIC ("McDATA Open Fabric"),
        UNKNOWN ("Unknown");

        private final String name;

        Mode(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Maps a major model number to a display name and uses the minor number only for majors 55,
     * 129 and 150. Example: (55, 2) gives "Brocade 7600" while (55, 0) gives "Brocade FA4-18";
     * (129, 1) gives "Brocade 6548" and any other minor gives "Brocade M6505".
     */
    public static String translateSwitchModel(int majorModelNumber, int minorModelNumber, String defaultModel) {
        switch(majorModelNumber) {
            case 1 : return "Brocade 1000";
            case 2: case 6 : return "Brocade 2800";
            case 3: return "Brocade 2400, 2100";
            case 4: return "Brocade 22x0 (8 port, 1 Gbit/sec)";
            case 5: return "Brocade 22x0"; // Do we need to differentiate between 12, 16 and 24 port types?
            case 7: return "Brocade 2000";
            case 9: return "Brocade 3800";
            case 10: return "Brocade 12000";
            case 12: return "Brocade 3900";
            case 16: return "Brocade 3200";
            case 17: return "HP StorageWorks SAN Switch 2/16-EL";
            case 18: return "HP StorageWorks SAN Switch 2/8";
            case 21: return "Brocade 24000";
            case 22: return "Brocade SSM";
            case 26: return "Brocade 3850";
            case 27: return "Brocade 3250";
            case 29: return "Brocade 4012 Embedded";
            case 32: return "Brocade 4100";
            case 33: return "Brocade 3014";
            case 34: return "Brocade 200E";
            case 36: return "Brocade FR4-18i Director Blade";
            case 37: return "Brocade 4020 Embedded";
            case 38: return "Brocade 7420 SAN Router";
            case 40: return "Front phantom switch";
            case 41: return "Translate phantom switch";
            case 42: return "Brocade 48000";
            case 43: return "Brocade 4024 Embedded";
            case 44: return "Brocade 4900";
            case 45: return "Brocade 4016 Embedded";
            case 46: return "Brocade 7500";
            case 47: return "Brocade FC4-16IP Director Blade";
            case 51: return "Brocade 4018 Embedded";
            case 55: return minorModelNumber == 2 ? "Brocade 7600" : "Brocade FA4-18";
            case 58: return "Brocade 5000";
            case 61: return "Brocade 4424 Embedded";
            case 62: return "Brocade DCX";
            case 64: return "Brocade 5300";
            case 66: return "Brocade 5100";
            case 67: return "Brocade Encryption";
            case 69: return "Brocade 5410 Blade";
            case 70: return "Brocade 5410 Embedded";
            case 71: return "Brocade 300E";
            case 72: return "Brocade 5480 Embedded";
            case 73: return "Brocade 5470 Embedded";
            case 75: return "Brocade M5424 Embedded";
            case 76: return "Brocade 8000";
            case 77: return "Brocade DCX-4S Backbone";
            case 83: return "Brocade 7800";
            case 86: return "Brocade 5450 Embedded";
            case 87: return "Brocade 5460 Embedded";
            case 90: return "Brocade 8470 Embedded";
            case 92: return "Brocade VA-40FC";
            case 95: return "Brocade VDX 6720-24 Data Center";
            case 96: return "Brocade VDX 6730-32 Data Center";
            case 97: return "Brocade VDX 6720-60 Data Center";
            case 98: return "Brocade VDX 6730-76 Data Center";
            case 108: return "Dell M8428-k FCoE Embedded";
            case 109: return "Brocade 6510";
            case 116: return "Brocade VDX 6710 Data Center";
            case 117: return "Brocade 6547 Embedded";
            case 118: return "Brocade 6505";
            case 120: return "Brocade DCX8510-8";
            case 121: return "Brocade DCX8510-4";
            case 129: return minorModelNumber == 1 ? "Brocade 6548" : "Brocade M6505";
            case 130: return "Brocade M6505";
            case 133: return "Brocade 6520";
            case 148: return "Brocade 7840";
            case 149: return "Brocade 6546";
            case 150:
                if (minorModelNumber == 1) return "Brocade 6545";
                // otherwise falls through to 152
            case 152: return "Brocade 6549";
            case 156: return "Brocade 6543";
            case 157: return "Brocade 6558";
            case 158: return "Brocade 6559";
            case 162: return "Brocade G620";
            case 165: return "Brocade X6-4";
            case 166: return "Brocade X6-8";
            case 167: return "Brocade 6542";
            case 170: return "Brocade G610";
            case 173: return "Brocade G630";
            case 180: return "Brocade X7-8";
            default:
                // Only this path logs; setModelNumber passes the raw model text as defaultModel,
                // so a major of 200 in "200.0" leaves the model name as "200.0".
                logger.warn("Unrecognized switch model: " + majorModelNumber + "." + minorModelNumber);
                return defaultModel;
        }
    }

    /**
     * DEFAULT_AND_BASE_SWITCH answers true to both isBase and isDefault, while NORMAL_SWITCH
     * answers false to both.
     */
    public enum Type{
        NORMAL_SWITCH, BASE_SWITCH, DEFAULT_SWITCH, DEFAULT_AND_BASE_SWITCH;
        public boolean isBase(){
            return (this == BASE_SWITCH || this == DEFAULT_AND_BASE_SWITCH);
        }
        public boolean isDefault(){
            return (this == DEFAULT_SWITCH || this == DEFAULT_AND_BASE_SWITCH);
        }
    };

    /**
     * A switch's identity is its WWN alone, wrapped in a single-value key; getWwn returns that
     * wrapped value.
     */
    public static class Key extends SingletonKey<WWN> {
        public Key(WWN wwn) {
            super(wwn);
        }

        public WWN getWwn() {
            return getKey();
        }
    }

    /**
     * Static, so translateSwitchModel can log without an instance.
     */
    private static final PrefixLogger logger = PrefixLogger.getLogger(BrocadeSwitch.class);

    private final BrocadeSwitch.Key key;
    /**
     * A switch counts as DEFAULT_SWITCH until setType is called.
     */
    private Type switchType = Type.DEFAULT_SWITCH;
    private String id;
    private Integer domain;
    private String name;
    private Health health;
    private Switch.Role role;
    private Switch.Status status;
    private Switch.State state;
    private Mode mode;
    private String model;
    private String modelNumber;
    private boolean routerEnabled;
    private Integer backboneFabricId;
    /**
     * The three child collections are final and built with this switch as parent; items are added
     * through the createAndAdd methods.
     */
    private final BrocadeISLs isls = new BrocadeISLs(this);
    private final BrocadeTrunks trunks = new BrocadeTrunks(this);
    private final BrocadePorts ports = new BrocadePorts(this);
    /**
     * Slot numbers that may hold ICL ports, rebuilt from the model number by updateIclPortSlotIds;
     * the set stays empty until a matching model number is set.
     */
    private final Set<Integer> iclPortSlotIds = new HashSet<>(8);
    private boolean isMapsEnabled;

    /**
     * hasFabric depends on this returning null when the switch has no fabric.
     */
    public abstract BrocadeFabric getFabric();

    public Type getType() {
        return switchType;
    }

    public void setType(Type switchType){
        this.switchType = switchType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getDomain() {
        return domain;
    }

    public void setDomain(Integer domain) {
        this.domain = domain;
    }

    public String getName(){
        return name;
    }

    public void setName(String name){
        this.name = name;
    }

    public Integer getBackboneFabricId() {
        return backboneFabricId;
    }

    public void setBackboneFabricId(Integer backboneFabricId) {
        this.backboneFabricId = backboneFabricId;
    }

    public WWN getWwn() {
        return key.getWwn();
    }

    public Health getHealth() {
        return health;
    }

    public void setHealth(Health health) {
        this.health = health;
    }

    public Switch.Role getRole() {
        return role;
    }

    public void setRole(Switch.Role role) {
        this.role = role;
    }

    /**
     * Null leaves the role unchanged; any other text except "Subordinate" (case ignored) becomes
     * PRINCIPAL, so "unknown" also maps to PRINCIPAL.
     */
    public void setRole(String role) {
        if (role != null){
            setRole(role.equalsIgnoreCase("Subordinate") ? Switch.Role.SUBORDINATE : Switch.Role.PRINCIPAL);
        }
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    /**
     * Matches the text against each mode's display name, ignoring case; null or unmatched text
     * such as "Open" gives UNKNOWN, so this setter always stores a non-null mode.
     */
    public void setMode(String mode) {
        Mode retVal;

        if(Mode.NATIVE.toString().equalsIgnoreCase(mode)) {
            retVal = Mode.NATIVE;
        }
        else if(Mode.INTEROP.toString().equalsIgnoreCase(mode)) {
            retVal = Mode.INTEROP;
        }
        else if(Mode.ACCESS.toString().equalsIgnoreCase(mode)) {
            retVal = Mode.ACCESS;
        }
        else if(Mode.MCDATA_FABRIC.toString().equalsIgnoreCase(mode)) {
            retVal = Mode.MCDATA_FABRIC;
        }
        else if(Mode.MCDATA_OPEN_FABRIC.toString().equalsIgnoreCase(mode)) {
            retVal = Mode.MCDATA_OPEN_FABRIC;
        }
        else {
            retVal = Mode.UNKNOWN;
        }
        setMode(retVal);
    }

    public Switch.Status getStatus() {
        return status;
    }

    public void setStatus(Switch.Status status) {
        this.status = status;
    }

    /**
     * Null leaves the status unchanged. Otherwise the upper-cased text is searched for keywords in
     * the order HEALTHY, MARGINAL, DOWN. So "Marginal" gives WARNING, and text holding both
     * HEALTHY and DOWN gives OK because HEALTHY is tested first.
     */
    public void setStatus(String status) {
        if (status == null) return;
        String upped = status.toUpperCase();
        if (upped.contains("HEALTHY")) {
            setStatus(Switch.Status.OK);
        } else if (upped.contains("MARGINAL")) {
            setStatus(Switch.Status.WARNING);
        } else if (upped.contains("DOWN")) {
            setStatus(Switch.Status.FAULTY);
        } else {
            setStatus(Switch.Status.UNKNOWN);
        }
    }

    public Switch.State getState() {
        return state;
    }

    public void setState(Switch.State state) {
        this.state = state;
    }

    public void setState(String state) {
        // Only "online", case ignored, gives ONLINE; any other text, null included, overwrites the
        // state with UNKNOWN, whereas the role and status text setters ignore null.
        setState("online".equalsIgnoreCase(state) ? Switch.State.ONLINE : Switch.State.UNKNOWN);
    }

    public boolean isRouterEnabled() {
        return routerEnabled;
    }

    public void setRouterEnabled(boolean routerEnabled) {
        this.routerEnabled = routerEnabled;
    }

    public BrocadePorts getPorts() {
        return ports;
    }

    /**
     * Find port object from internal port list based on Index.
     * @param index
     * @return the port object if port is part of switch
     */
    public BrocadePort findPort(Integer index) {
        if(index != null) {

            // Scans every port; more than one port can share an index, and the branch below
            // handles that case.
            List<BrocadePort> matchedPorts = ports.values().stream().filter(port -> port.getIndex().equals(index)).collect(Collectors.toList());
            if (matchedPorts.size()==1){
                return matchedPorts.get(0);
            } else if (matchedPorts.size()>1){
                //if there are multiple hits, try to use an extra indicators to resolve which one is probably the correct port
                for (BrocadePort matchedPort: matchedPorts){
                    // Among duplicates, the first port that is both up and flagged by
                    // isMaterTrunkPort wins. If none qualifies, control reaches the final return
                    // null, the same result as for a null index or no match.
                    if (matchedPort.isUp() && matchedPort.isMaterTrunkPort()){
                        return matchedPort;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Find port object from internal port list based on WWN.
     * @param wwn
     * @return the port object if port is part of switch
     */
    public BrocadePort findPort(WWN wwn){
        if(wwn != null) {
            Collection<BrocadePort> portList = ports.values();

            for (BrocadePort port : portList){

                // Returns the first port in iteration order whose WWN equals the argument; equals
                // is called on the argument, so ports with a null WWN never match.
                if(wwn.equals(port.getWwn())){
                    return port;
                }
            }
        }
        return null;
    }

    public BrocadeISLs getIsls() {
        return isls;
    }

    public String getModel() {
        return model;
    }

    public String getModelNumber() { return modelNumber; }

    public boolean hasFabric(){ return (getFabric()!=null);}


    /**
     * Stores the raw text, then derives the display model. Text that getModelNumber parses goes
     * through translateSwitchModel, while null or text it rejects keeps the raw value as the
     * model. Example: "62.0" sets the model to "Brocade DCX", and "" keeps "". The call at the end
     * keeps the ICL slot set in step with this number.
     */
    public void setModelNumber(String modelNumber) {

        this.modelNumber = modelNumber;
        Integer[] modelNum = getModelNumber(modelNumber);
        if(modelNum != null) {
            if(modelNum[0] != null && modelNum[1] != null) {
                this.model = translateSwitchModel(modelNum[0], modelNum[1], modelNumber);
            }
            else {
                this.model = modelNumber;
            }
        }
        else{
            this.model = modelNumber;
        }

        updateIclPortSlotIds();
    }

    /**
     * Clears first so a model change never keeps slots from the previous model. Majors 62 and 120
     * get slots 5 and 8, majors 77 and 121 get slots 3 and 6, and every other major gets none.
     */
    private void updateIclPortSlotIds() {
        this.iclPortSlotIds.clear();

        Integer[] modelNum = getModelNumber(this.modelNumber);
        if(modelNum == null) {
            return;
        }

        switch(modelNum[0]) {
            case 62: case 120:
                this.iclPortSlotIds.add(5);
                this.iclPortSlotIds.add(8);
                break;
            case 77: case 121:
                this.iclPortSlotIds.add(3);
                this.iclPortSlotIds.add(6);
                break;
            default:
                break;
        }
    }

    public BrocadeTrunks getTrunks() {
        return trunks;
    }

    /**
     * Package-private; instance field initialisers have already built the empty collections with
     * this switch as parent before the key is set here.
     */
    BrocadeSwitch(P parent, String name, WWN wwn) {
        super(parent, name);
        key = new BrocadeSwitch.Key(wwn);
    }

    public BrocadeISL createAndAddISL(int localPort) {
        // Wraps a new ISL for the local port and returns what the collection's addOrGetItem
        // returns, so callers should use the returned object.
        return isls.addOrGetItem(new BrocadeISL(this, localPort));
    }

    public BrocadeTrunk createAndAddTrunk(int localPort) {
        return trunks.addOrGetItem(new BrocadeTrunk(this, localPort));
    }

    public BrocadePort createAndAddPort(Integer slot, int port) {
        // Same pattern for ports, keyed by slot and port number; the slot may be null.
        return ports.addOrGetItem(new BrocadePort(this, slot, port));
    }

    public BrocadePort createAndReplacePort(BrocadePort port, Integer slotNumber, int portNumber) {
        // Builds a fresh port for the new slot and port numbers and asks the collection to put it
        // in place of the given port, returning that call's result.
        return ports.replace(port, new BrocadePort(this, slotNumber, portNumber));
    }

    public boolean isMapsEnabled(){
        return isMapsEnabled;
    }

    public void setMapsEnabled(boolean mapsEnabled){
        isMapsEnabled = mapsEnabled;
    }

    @Override
    public Key getKey() {
        return key;
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        // Model, model number, backbone fabric id and the MAPS flag are not among the attributes
        // written here.
        super.marshallAttributes(writer);
        addAttribute(writer, "Name", getName());
        addAttribute(writer, "WWN", getWwn());
        addAttribute(writer, "Id", getId());
        addAttribute(writer, "Domain", getDomain());
        addAttribute(writer, "Health", getHealth());
        addAttribute(writer, "Role", getRole());
        addAttribute(writer, "Status", getStatus());
        addAttribute(writer, "State", getState());
        addAttribute(writer, "Mode", getMode());
        addAttribute(writer, "Type", getType());
        addAttribute(writer, "RouterEnabled", isRouterEnabled());
    }

    @Override
    protected void marshallChildren(Writer writer, int tabs) throws IOException, SchemaException {
        // Children follow the parent class's children, grouped as Ports, then Trunks, then ISLs.
        super.marshallChildren(writer, tabs);
        addAllChildrenUnderNode(writer, "Ports", ports.values(), tabs);
        addAllChildrenUnderNode(writer, "Trunks", trunks.values(), tabs);
        addAllChildrenUnderNode(writer, "ISLs", isls.values(), tabs);
    }

    public boolean isPotentialIclPortSlotId(Integer slotId) {
        // Null-safe; returns false for every slot while the slot set is empty.
        return slotId != null && iclPortSlotIds.contains(slotId);
    }

    /**
     * Splits on literal dots and parses the first two parts as decimal ints. "62.1" gives [62, 1],
     * "62" gives [62, 0], and "5.2.1" ignores the third part. Null or empty text gives null. Each
     * part that is used must be an integer, or Integer.parseInt throws NumberFormatException.
     */
    public static Integer[] getModelNumber(String model) {
        if(model == null || model.length() == 0) {
            return null;
        }

        String[] modelParts = model.split("\\.");
        // split drops trailing empty strings, so text made only of dots, such as ".", yields an
        // empty array and returns null here rather than failing on index 0.
        if(modelParts.length == 0) { return null; }

        int majorNumber = Integer.parseInt(modelParts[0]);
        int minorNumber = 0;
        if(modelParts.length > 1) {
            minorNumber = Integer.parseInt(modelParts[1]);
        }
        return new Integer[] { majorNumber, minorNumber };
    }
}
