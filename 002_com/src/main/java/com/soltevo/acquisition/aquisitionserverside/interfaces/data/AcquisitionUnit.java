package com.soltevo.acquisition.aquisitionserverside.interfaces.data;

import lombok.Data;

/**
 * An acquisition unit as the acquisition server holds it.
 */
@Data
public class AcquisitionUnit {
    private Long id;
    private String name;
    private String uuid;
}
