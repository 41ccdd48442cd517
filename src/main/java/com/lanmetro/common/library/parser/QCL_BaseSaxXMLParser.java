package com.lanmetro.common.library.parser;

/** What a SAX parse of a NAS XML answer reports: each element's start and end, with the element's text. */
public interface QCL_BaseSaxXMLParser {

    void parserStartElement(String uri, String localName, String qName, String value);

    void parserEndElement(String uri, String localName, String qName, String value);
}
