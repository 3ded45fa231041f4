/*
 * Checks that the signing builder, given a fixed date, credentials, region, service and the query
 * and header maps, yields exactly the Authorization header of a known signed example. Fixing the
 * date through xAmzDate is what makes the signature reproducible.
 */
package com.volcengine.cloudcore.common.net.auth;

import static org.junit.Assert.assertEquals;

import java.util.TreeMap;

import org.junit.Test;

public class AWSV4AuthTest {
    /** The scheme's published worked example: IAM ListUsers, 2015-08-30 12:36:00 UTC. */
    @Test
    public void signsTheSchemesWorkedExample() {
        // TreeMap keeps its keys sorted whatever the insertion order, so the query iterates as
        // Action then Version and the headers as Content-Type then Host.
        TreeMap<String, String> query = new TreeMap<>();
        query.put("Version", "2010-05-08");
        query.put("Action", "ListUsers");
        TreeMap<String, String> headers = new TreeMap<>();
        headers.put("Host", "iam.amazonaws.com");
        headers.put("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        // The builder hashes nothing until build; getHeaders then holds the finished Authorization
        // value.
        String authorization = new AWSV4Auth.Builder("AKIDEXAMPLE", "wJalrXUtnFEMI/K7MDENG+bPxRfiCYEXAMPLEKEY")
                .regionName("us-east-1")
                .serviceName("iam")
                .httpMethodName("GET")
                .canonicalURI("/")
                .queryParameters(query)
                .awsHeaders(headers)
                .xAmzDate("20150830T123600Z")
                .build()
                .getHeaders()
                .get("Authorization");
        // SignedHeaders holds the header names lowercased and sorted, with x-amz-date included
        // though it was passed as the date and not as a header.
        assertEquals("AWS4-HMAC-SHA256 Credential=AKIDEXAMPLE/20150830/us-east-1/iam/aws4_request, "
                + "SignedHeaders=content-type;host;x-amz-date, "
                + "Signature=5d672d79c15b13162d9279b0855cfba6789a8edb4c82c400e06b5924a6f2b5d7", authorization);
    }
}
