package com.ge.predix.servicebroker.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ge.predix.annotation.Filterable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.StringId;

@Entity
@Table(name = "PREEXP_SERVICE_INSTANCE")
public class ServiceInstance  implements Serializable, PersistenceCapable {

    /**
     * The sole key field: pcNewObjectIdInstance wraps it in a StringId, and the
     * pcCopyKeyFieldsFromObjectId methods unwrap it again.
     */
    @Id
    @JsonProperty("service_binding_id")
    private String          id;

    @Size(min = 1)
    @NotNull
    @JsonProperty("service_id")
    @Column(name = "service_id")
    @Filterable
    private String          serviceId;

    /**
     * Persisted in column instance_id but hidden from JSON. No public getter or setter exists, yet
     * the state manager still reads and writes it as managed field 1.
     */
    @Column(name = "instance_id")
    @Filterable
    @JsonIgnore
    private String          instanceId;

    @Size(min = 1)
    @NotNull
    @JsonProperty("plan_id")
    @Filterable
    private String          planId;

    @Size(min = 1)
    @JsonProperty("organization_guid")
    @Filterable
    private String          organizationGuid;

    @Size(min = 1)
    @JsonProperty("space_guid")
    @Filterable
    private String          spaceGuid;

    private static final long serialVersionUID = 1L;

    /**
     * Goes through pcGetid so that an attached state manager is told of the access before the
     * value is returned.
     */
    public String getId() {
        return pcGetid( this );
    }

    /**
     * Goes through pcSetid, so an attached state manager sees both the old and new value instead
     * of the field being overwritten silently.
     */
    public void setId(final String id) {
        pcSetid( this, id );
    }

    public String getServiceId() {
        return pcGetserviceId( this );
    }

    public void setServiceId(final String serviceDefinitionId) {
        pcSetserviceId( this, serviceDefinitionId );
    }

    public String getPlanId() {
        return pcGetplanId( this );
    }

    public void setPlanId(final String planId) {
        pcSetplanId( this, planId );
    }

    public String getOrganizationGuid() {
        return pcGetorganizationGuid( this );
    }

    public void setOrganizationGuid(final String organizationGuid) {
        pcSetorganizationGuid( this, organizationGuid );
    }

    public String getSpaceGuid() {
        return pcGetspaceGuid( this );
    }

    public void setSpaceGuid(final String spaceGuid) {
        pcSetspaceGuid( this, spaceGuid );
    }

    @Override
    public String toString() {
        // Every value is read through a pcGet* helper, so on an attached instance each read counts
        // as a field access; instanceId is not printed.
        return "ServiceInstance [id=" + pcGetid( this ) + ", serviceDefinitionId=" + pcGetserviceId( this ) + ", planId="
                + pcGetplanId( this ) + ", organizationGuid=" + pcGetorganizationGuid( this ) + ", spaceGuid="
                + pcGetspaceGuid( this ) + "]";
    }

    /*
     * The enhancement contract version this PC implements.
     */
    @Override
    public int pcGetEnhancementContractVersion() {
        return 1504673;
    }

    /**
     * Nulls all six managed fields; pcNewInstance calls it only when clearFields is true.
     */
    protected void pcClearFields() {
        this.id = null;
        this.instanceId = null;
        this.organizationGuid = null;
        this.planId = null;
        this.serviceId = null;
        this.spaceGuid = null;
    }

    @Override
    public PersistenceCapable pcNewInstance( StateManager sm, Object oid, boolean clearFields ) {
        // The new instance gets the supplied state manager before its key is set, and the key is
        // written straight into id by pcCopyKeyFieldsFromObjectId. The oid must be a StringId, or
        // the cast there throws ClassCastException.
        ServiceInstance instance = new ServiceInstance();
        if( clearFields ) {
            instance.pcClearFields();
        }
        instance.pcStateManager = sm;
        instance.pcCopyKeyFieldsFromObjectId( oid );
        return instance;
    }

    @Override
    public PersistenceCapable pcNewInstance( StateManager sm, boolean clearFields ) {
        // Same as the overload above, but the key field is left as the constructor or
        // pcClearFields leaves it.
        ServiceInstance instance = new ServiceInstance();
        if( clearFields ) {
            instance.pcClearFields();
        }
        instance.pcStateManager = sm;
        return instance;
    }

    protected static int pcGetManagedFieldCount() {
        // Must equal the length of pcFieldNames and the number of switch cases (0 to 5) in the
        // field-index methods.
        return 6;
    }

    @Override
    public void pcReplaceField( int index ) {
        // Incoming indexes are absolute, so the inherited count is subtracted; with
        // pcInheritedFieldCount 0, index 3 becomes i = 3 and selects planId.
        int i = index - pcInheritedFieldCount;
        if( i < 0 ) {
            throw new IllegalArgumentException();
        }
        switch( i ) {
            case 0:
                // The state manager supplies the value to store; this is how loaded or changed
                // data enters the object.
                this.id = this.pcStateManager.replaceStringField( this, index );
                return;
            case 1:
                this.instanceId = this.pcStateManager.replaceStringField( this, index );
                return;

            case 2:
                this.organizationGuid = this.pcStateManager.replaceStringField( this, index );
                return;
            case 3:
                this.planId = this.pcStateManager.replaceStringField( this, index );
                return;
            case 4:
                this.serviceId = this.pcStateManager.replaceStringField( this, index );
                return;
            case 5:
                this.spaceGuid = this.pcStateManager.replaceStringField( this, index );
                return;
        }
        // Any index above 5 has no case and ends here.
        throw new IllegalArgumentException();
    }

    @Override
    public void pcReplaceFields( int[] fields ) {
        // Indexes are handled in array order. A bad index throws after the earlier ones have
        // already been replaced.
        for( int i = 0; i < fields.length; i++ ) {
            this.pcReplaceField( fields[i] );
        }
    }

    @Override
    public void pcProvideField( int index ) {

        // Hands the raw current value to the state manager through providedStringField, without
        // calling accessingField first.
        int i = index - pcInheritedFieldCount;
        if( i < 0 ) {
            throw new IllegalArgumentException();
        }
        switch( i ) {
            case 0:
                this.pcStateManager.providedStringField( this, index, this.id );
                return;
            case 1:
                this.pcStateManager.providedStringField( this, index, this.instanceId );
                return;
            case 2:
                this.pcStateManager.providedStringField( this, index, this.organizationGuid );
                return;
            case 3:
                this.pcStateManager.providedStringField( this, index, this.planId );
                return;
            case 4:
                this.pcStateManager.providedStringField( this, index, this.serviceId );
                return;
            case 5:
                this.pcStateManager.providedStringField( this, index, this.spaceGuid );
                return;
        }
        throw new IllegalArgumentException();
    }

    @Override
    public void pcProvideFields( int[] fields ) {
        for( int i = 0; i < fields.length; i++ ) {
            this.pcProvideField( fields[i] );
        }
    }

    /**
     * Copies raw field values from another instance and notifies no state manager; pcCopyFields
     * checks the preconditions before calling this.
     */
    protected void pcCopyField( ServiceInstance instance, int index ) {
        int i = index - pcInheritedFieldCount;
        if( i < 0 ) {
            throw new IllegalArgumentException();
        }
        switch( i ) {
            case 0:
                this.id = instance.id;
                return;
            case 1:
                this.instanceId = instance.instanceId;
                return;
            case 2:
                this.organizationGuid = instance.organizationGuid;
                return;
            case 3:
                this.planId = instance.planId;
                return;
            case 4:
                this.serviceId = instance.serviceId;
                return;
            case 5:
                this.spaceGuid = instance.spaceGuid;
                return;
        }
        throw new IllegalArgumentException();
    }

    @Override
    public void pcCopyFields( Object other, int[] fields ) {
        // A non-ServiceInstance argument fails this cast with ClassCastException.
        ServiceInstance instance = (ServiceInstance) other;
        // Both objects must share one state manager, and it must be non-null; otherwise nothing is
        // copied.
        if( instance.pcStateManager != this.pcStateManager ) {
            throw new IllegalArgumentException();
        }
        if( this.pcStateManager == null ) {
            throw new IllegalStateException();
        }
        for( int i = 0; i < fields.length; i++ ) {
            this.pcCopyField( instance, fields[i] );
        }
    }

    @Override
    public Object pcGetGenericContext() {
        // With no state manager attached, the query methods below return a neutral default (null
        // or false) instead of delegating.
        if( this.pcStateManager == null ) {
            return null;
        }
        return this.pcStateManager.getGenericContext();
    }

    @Override
    public Object pcFetchObjectId() {
        if( this.pcStateManager == null ) {
            return null;
        }
        return this.pcStateManager.fetchObjectId();
    }

    @Override
    public boolean pcIsDeleted() {
        if( this.pcStateManager == null ) {
            return false;
        }
        return this.pcStateManager.isDeleted();
    }

    @Override
    public boolean pcIsDirty() {
        if( this.pcStateManager == null ) {
            return false;
        }
        // The helper's dirty check runs on the state manager before isDirty is asked.
        RedefinitionHelper.dirtyCheck( this.pcStateManager );
        return this.pcStateManager.isDirty();
    }

    @Override
    public boolean pcIsNew() {
        if( this.pcStateManager == null ) {
            return false;
        }
        return this.pcStateManager.isNew();
    }

    @Override
    public boolean pcIsPersistent() {
        if( this.pcStateManager == null ) {
            return false;
        }
        return this.pcStateManager.isPersistent();
    }

    @Override
    public boolean pcIsTransactional() {
        if( this.pcStateManager == null ) {
            return false;
        }
        return this.pcStateManager.isTransactional();
    }

    public boolean pcSerializing() {
        if( this.pcStateManager == null ) {
            return false;
        }
        return this.pcStateManager.serializing();
    }

    @Override
    public void pcDirty( String field ) {
        // Marking a field dirty does nothing while no state manager is attached.
        if( this.pcStateManager == null ) {
            return;
        }
        this.pcStateManager.dirty( field );
    }

    @Override
    public StateManager pcGetStateManager() {
        return this.pcStateManager;
    }

    @Override
    public Object pcGetVersion() {
        if( this.pcStateManager == null ) {
            return null;
        }
        return this.pcStateManager.getVersion();
    }

    public void pcReplaceStateManager( StateManager sm )
        throws SecurityException {
        // An existing manager decides its own replacement, and whatever replaceStateManager
        // returns becomes the new manager; only a detached instance takes sm as given.
        if( this.pcStateManager != null ) {
            this.pcStateManager = this.pcStateManager.replaceStateManager( sm );
        }
        else {
            this.pcStateManager = sm;
        }
    }

    @Override
    public void pcCopyKeyFieldsToObjectId( FieldSupplier supplier, Object oid ) {
        throw new InternalException();
    }

    @Override
    public void pcCopyKeyFieldsToObjectId( Object oid ) {
        throw new InternalException();
    }

    @Override
    public void pcCopyKeyFieldsFromObjectId( FieldConsumer consumer, Object oid ) {
        // The oid must be a StringId; its string goes to the consumer at absolute index
        // pcInheritedFieldCount + 0, the id field.
        StringId stringId = (StringId) oid;
        consumer.storeStringField( pcInheritedFieldCount + 0, stringId.getId() );
    }

    public void pcCopyKeyFieldsFromObjectId( Object oid ) {
        StringId stringId = (StringId) oid;
        this.id = stringId.getId();
    }

    @Override
    public Object pcNewObjectIdInstance( Object key ) {

        // The key is cast to String, so any other key type throws ClassCastException.
        return new StringId( ServiceInstance.class, (String) key );
    }

    @Override
    public Object pcNewObjectIdInstance() {

        // Reads id directly rather than through pcGetid, so no field access is reported.
        return new StringId( ServiceInstance.class, this.id );
    }

    private static final String pcGetid( ServiceInstance instance ) {
        if( instance.pcStateManager == null ) {
            return instance.id;
        }
        // The access is reported first, so an attached manager gets the chance to act on field 0
        // before the raw value is returned.
        instance.pcStateManager.accessingField( pcInheritedFieldCount + 0 );
        return instance.id;
    }

    private static final void pcSetid( ServiceInstance instance, String value ) {
        if( instance.pcStateManager == null ) {
            instance.id = value;
            return;
        }
        // With a manager attached, id is not assigned here; the old and new values go to
        // settingStringField instead.
        instance.pcStateManager.settingStringField( instance, pcInheritedFieldCount + 0,
            instance.id, value, 0 );
    }

    private static final String pcGetinstanceId( ServiceInstance instance ) {
        if( instance.pcStateManager == null ) {
            return instance.instanceId;
        }
        // Index 1 belongs to instanceId, matching its position in pcFieldNames.
        instance.pcStateManager.accessingField( pcInheritedFieldCount + 1 );
        return instance.instanceId;
    }

    private static final void pcSetinstanceId( ServiceInstance instance, String value ) {
        if( instance.pcStateManager == null ) {
            instance.instanceId = value;
            return;
        }
        instance.pcStateManager.settingStringField( instance, pcInheritedFieldCount + 1,
            instance.instanceId, value, 0 );
    }

    private static final String pcGetorganizationGuid( ServiceInstance instance ) {
        if( instance.pcStateManager == null ) {
            return instance.organizationGuid;
        }
        // Index 2 is organizationGuid. These offsets must match the pcFieldNames order and the
        // switch cases, or reads and writes would reach the wrong field.
        instance.pcStateManager.accessingField( pcInheritedFieldCount + 2 );
        return instance.organizationGuid;
    }

    private static final void pcSetorganizationGuid( ServiceInstance instance, String value ) {
        if( instance.pcStateManager == null ) {
            instance.organizationGuid = value;
            return;
        }
        instance.pcStateManager.settingStringField( instance, pcInheritedFieldCount + 2,
            instance.organizationGuid, value, 0 );
    }

    private static final String pcGetplanId( ServiceInstance instance ) {
        if( instance.pcStateManager == null ) {
            return instance.planId;
        }
        // Index 3 is planId.
        instance.pcStateManager.accessingField( pcInheritedFieldCount + 3 );
        return instance.planId;
    }

    private static final void pcSetplanId( ServiceInstance instance, String value ) {
        if( instance.pcStateManager == null ) {
            instance.planId = value;
            return;
        }
        instance.pcStateManager.settingStringField( instance, pcInheritedFieldCount + 3,
            instance.planId, value, 0 );
    }

    private static final String pcGetserviceId( ServiceInstance instance ) {
        if( instance.pcStateManager == null ) {
            return instance.serviceId;
        }
        // Index 4 is serviceId.
        instance.pcStateManager.accessingField( pcInheritedFieldCount + 4 );
        return instance.serviceId;
    }

    private static final void pcSetserviceId( ServiceInstance instance, String value ) {
        if( instance.pcStateManager == null ) {
            instance.serviceId = value;
            return;
        }
        instance.pcStateManager.settingStringField( instance, pcInheritedFieldCount + 4,
            instance.serviceId, value, 0 );
    }

    private static final String pcGetspaceGuid( ServiceInstance instance ) {
        if( instance.pcStateManager == null ) {
            return instance.spaceGuid;
        }
        // Index 5 is spaceGuid, the last managed field.
        instance.pcStateManager.accessingField( pcInheritedFieldCount + 5 );
        return instance.spaceGuid;
    }

    private static final void pcSetspaceGuid( ServiceInstance instance, String value ) {
        if( instance.pcStateManager == null ) {
            instance.spaceGuid = value;
            return;
        }
        instance.pcStateManager.settingStringField( instance, pcInheritedFieldCount + 5,
            instance.spaceGuid, value, 0 );
    }

    // OpenJPA enhancement state
    protected transient StateManager pcStateManager;

    /**
     * Transient, so default serialization neither writes nor reads it. readObject sets it to
     * DESERIALIZED, writeObject clears it when the manager is serializing, and pcIsDetached
     * consults it.
     */
    private transient Object pcDetachedState;

    /**
     * Zero because pcPCSuperclass is null, so absolute and local field indexes are the same.
     */
    private static int pcInheritedFieldCount = 0;

    /**
     * One flag byte per managed field, in pcFieldNames order.
     */
    private static byte[] pcFieldFlags = { 26, 26, 26, 26, 26, 26 };

    private static Class pcPCSuperclass = null;

    /**
     * The order of this array defines indexes 0 to 5, which every switch and accessor in this
     * class relies on.
     */
    private static String[] pcFieldNames = { "id", "instanceId", "organizationGuid", "planId", "serviceId",
        "spaceGuid" };
    static {
        // Registers field names, types, flags and a prototype instance with OpenJPA.
        PCRegistry.register( ServiceInstance.class,
            pcFieldNames, (pcFieldTypes = new Class[] { String.class, String.class, String.class,
                String.class, String.class, String.class }), pcFieldFlags,
            pcPCSuperclass, "ServiceInstance", new ServiceInstance() );
    }

    /**
     * Declared without an initializer, so the array assigned inside the registration call in the
     * static block keeps its value. Adding an initializer here would overwrite it after
     * registration.
     */
    private static Class[] pcFieldTypes;

    @Override
    public Object pcGetDetachedState() {
        return this.pcDetachedState;
    }

    @Override
    public void pcSetDetachedState( Object pcDetachedState ) {
        this.pcDetachedState = pcDetachedState;
    }

    private boolean pcisDetachedStateDefinitive() {
        return false;
    }

    @Override
    public Boolean pcIsDetached() {
        // When a state manager is attached, its isDetached answer alone decides the result.
        if( this.pcStateManager != null ) {
            if( this.pcStateManager.isDetached() ) {
                return Boolean.TRUE;
            }
            return Boolean.FALSE;
        }
        // Without a manager, any detached state other than the DESERIALIZED marker means detached.
        // A freshly deserialized copy holds the marker and so does not return TRUE here.
        if( pcGetDetachedState() != null && pcGetDetachedState() != PersistenceCapable.DESERIALIZED ) {
            return Boolean.TRUE;
        }
        if( pcisDetachedStateDefinitive() ) {
            if( pcGetDetachedState() == null ) {
                return Boolean.FALSE;
            }
            return null;
        }
        // Null means the detached status cannot be determined from local state.
        return null;
    }

    private void writeObject( ObjectOutputStream stream )
        throws IOException {
        // The serializing flag is read before the fields are written, and it decides whether the
        // detached state is cleared afterwards.
        boolean serializing = pcSerializing();
        stream.defaultWriteObject();
        if( serializing ) {
            // Clears the detached state on this in-memory object after the stream has been
            // written.
            pcSetDetachedState( null );
        }
    }

    private void readObject( ObjectInputStream stream )
        throws IOException, ClassNotFoundException {
        // Because both pcStateManager and pcDetachedState are transient, the deserialized copy has
        // no manager and keeps this marker. pcIsDetached therefore returns null for it.
        pcSetDetachedState( PersistenceCapable.DESERIALIZED );
        stream.defaultReadObject();
    }
}
