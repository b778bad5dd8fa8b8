/*
 * A STRING-typed simple attribute. setValueFromString stores the text unchanged.
 * prepareValueForDatabase encrypts the value with the acquisition unit's public key through
 * VaultUtils when the attribute is marked for encryption and its value has changed; otherwise it
 * returns the plain string.
 */
package com.seldania.sanscreen.server.dataobject.acquisition;

import com.soltevo.oci.common.vault.VaultUtils;

public class DataSourceStringAttribute extends DataSourceSimpleAttribute<String>
{
    private static final long serialVersionUID = 1L;    

    private DataSourceStringAttribute(){
        
    }
    
    public DataSourceStringAttribute(String name, String description, String label, String role, boolean editable,
            boolean encrypt, int guiorder, String defaultValue, boolean isAdvanced, boolean isCloneable, boolean isBulkEditable)
    {
        super(AttributeType.STRING, name, description, label, role, editable, encrypt, guiorder, defaultValue,
                isAdvanced, isCloneable, isBulkEditable);        
    }
    
    /**
     * Accepts any string-valued simple attribute; the list attribute uses it to copy STRING
     * columns into new rows.
     */
    DataSourceStringAttribute(DataSourceSimpleAttribute<String> original)
    {
        super(original);
    }

    @Override
    public void setValueFromString(String value) throws IllegalArgumentException
    {
        super.setValue(value);        
    }

    @Override
    public String prepareValueForDatabase(AcquisitionUnitNew au)
    {
        String prepared = super.prepareValueForDatabase(au);
        try
        {
            // Encryption is used only when both flags hold; an unchanged value is returned exactly
            // as the base method gives it.
            if(isEncrypt() && isValueChanged()){
             return VaultUtils.encrypt(au.getPublicKey(), prepared);
            }    
            else 
            {
                return prepared;
            }            
        }
        catch (Exception e)
        {
           // Any failure in the encryption path, including reading the unit's key, is rethrown
           // unchecked with the attribute name and the original cause.
           throw new IllegalStateException("Could not encrypt the value of attribute " + getName(), e);
        }
    }

           
}
