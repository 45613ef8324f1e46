// Stand-in for the execution server's SyntheticUpdate, written from its callers in this project.
package lansaren.ember.message.smd;

import lansaren.util.collections.generated.ObjectList;

public class SyntheticUpdate extends InstrumentUpdate {
    private ObjectList<SyntheticLeg> legs;

    public SyntheticUpdate() {
        super(InstrumentType.SYNTHETIC);
    }

    public ObjectList<SyntheticLeg> getLegs() { return legs; }

    public void setLegs(ObjectList<SyntheticLeg> legs) { this.legs = legs; }
}
