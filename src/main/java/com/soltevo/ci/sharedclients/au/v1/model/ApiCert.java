/*
 * Plain certificate data holder with a public name and content.
 */
package com.soltevo.ci.sharedclients.au.v1.model;

public class ApiCert {
    public String name;
    public String content;
}
