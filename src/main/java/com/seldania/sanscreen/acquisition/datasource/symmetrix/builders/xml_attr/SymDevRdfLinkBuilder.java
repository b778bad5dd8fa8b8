/*
 * Declares an empty class with no fields or methods.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_attr;

class SymDevRdfLinkBuilder
{
}
