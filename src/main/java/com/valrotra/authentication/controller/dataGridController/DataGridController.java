/*
 * Contract for the data-grid endpoints. Each takes the company id from the path and an earlier
 * request id as a parameter, most add one operation-specific value, and each returns a
 * ResponseEntity of any body type and may throw any exception.
 */
package com.valrotra.authentication.controller.dataGridController;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestParam;

public interface DataGridController {
    public ResponseEntity<?> getDGJson(@PathVariable("companyId") String companyId, @RequestParam("requestId") String requestId) throws Exception;
    public ResponseEntity<?> getTransformedXbrl(@PathVariable("companyId") String companyId, @RequestParam("requestId") String requestId, @RequestParam("dirtyFactsjson") String dirtyFactsjson) throws Exception;
    /**
     * The only operation with no extra value; the shown implementation works from the stored files
     * of the earlier request instead.
     */
    public ResponseEntity<?> submit(@PathVariable("companyId") String companyId, @RequestParam("requestId") String requestId) throws Exception;
    public ResponseEntity<?> page(@PathVariable("companyId") String companyId, @RequestParam("requestId") String requestId, @RequestParam("pageNumber") Integer pageNumber) throws Exception;
    public ResponseEntity<?> filter(@PathVariable("companyId") String companyId, @RequestParam("requestId") String requestId, @RequestParam("filterJson") String filterJson) throws Exception;
    public ResponseEntity<?> errorLink(@PathVariable("companyId") String companyId, @RequestParam("requestId") String requestId, @RequestParam("linkedFactsJson") String linkedFactsJson) throws Exception;

}
