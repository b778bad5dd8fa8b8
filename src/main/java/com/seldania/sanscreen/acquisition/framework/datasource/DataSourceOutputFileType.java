package com.seldania.sanscreen.acquisition.framework.datasource;

import java.io.Serializable;

/**
 * A type of file written by the DataSource and delivered to the server
 *
 */
public enum DataSourceOutputFileType implements Serializable{
    /**
     * Java serialization writes enum constants by name, so renaming a constant changes the written
     * value; the serialVersionUID has no effect on enums.
     */
    odata,          //odata
    recording,      //recording
    crawl,          //crawl
    configuration,  //configuration
    log,            //log
    perfdata,       //perf data
    description,    //description
    rpodata,        //rpo data
    model,          //model registry
    nerdata,        //ner data
    netappdata,     //NetApp data
    servercache,    //server cache
    serveridmap,	//ID map file from server
    integration;    //Integration data

    private static final long serialVersionUID = 1L;
}
