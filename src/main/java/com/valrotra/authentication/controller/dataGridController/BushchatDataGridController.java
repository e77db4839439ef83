/*
 * REST endpoints under /ibs/{companyId}/ that work on the archive an earlier request produced,
 * found by its requestId through DataGridService. Each call generates a new request id and records
 * it through the inherited openRequest and update methods, which share one record, so openRequest
 * always comes before them. Most endpoints unzip the archive into a fresh temp folder and look for
 * OIM.json. They then either return its bytes or post its file URI with one extra form value to a
 * path on the core API host, and delete the folder. submit instead zips the stored output and
 * input files of an earlier record and posts them to the submission URL.
 */
package com.valrotra.authentication.controller.dataGridController;

import com.google.common.io.Files;
import com.valrotra.authentication.model.validation.FileValidationRequest;
import com.valrotra.authentication.service.DataGridService;
import com.valrotra.authentication.service.FileValidationRequestService;
import com.valrotra.authentication.util.BapiGatewayConfig;
import com.valrotra.authentication.util.Constants;
import com.valrotra.authentication.util.ValidationReqUtil;

import java.io.File;
import java.util.Date;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.CompressionLevel;
import net.lingala.zip4j.model.enums.CompressionMethod;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.FileSystemUtils;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.client.UnknownHttpStatusCodeException;

@RestController
@RequestMapping(value = "/ibs/{companyId}/")
public class BushchatDataGridController extends AbstractDataGridController {

    private static Logger LOGGER = LogManager.getLogger(BushchatDataGridController.class);

    @Autowired
    private DataGridService dataGridService;
    @Autowired
    private RestTemplate restTemplate;
    @Autowired
    private FileValidationRequestService fileValidationRequestService;
    /**
     * Spring injects a proxy that resolves to the current call's request, so each call reads its
     * own URL and username attribute.
     */
    @Autowired
    private HttpServletRequest request;
    @Autowired
    private BapiGatewayConfig bapiGatewayConfig;

    @Override
    @RequestMapping(value = "/datagrid/gridJson", method = RequestMethod.POST, produces = MediaType.APPLICATION_OCTET_STREAM_VALUE)
    public ResponseEntity<?> getDGJson(@PathVariable(value = "companyId") String companyId,
                                       @RequestParam("requestId") String requestId) throws Exception {

        // Path of the archive produced by the earlier request; nothing checks that it exists until
        // the archive is opened below.
        File outputFolderZip = new File(dataGridService.getOutputPathForReqID(requestId));

        // Each call records itself as a new request whose parent is the id it was given, e.g. a
        // call for R1 creates R2 with parent R1.
        String requestIdNew = ValidationReqUtil.generateReqID();

        openRequest(requestIdNew, requestId, null, (String) request.getAttribute(Constants.USERNAME_REQ_ATTR_KEY), companyId,
                request.getRequestURL().toString(), new Date());
        updateInprocessRequest();

        // A fresh temp folder per call keeps concurrent calls apart; both branches below remove
        // it.
        File extractedZip = Files.createTempDir();

        ZipFile zf = new ZipFile(outputFolderZip);
        zf.extractAll(extractedZip.getAbsolutePath());
        File OIMJSONFile = null;

        // Only top-level entries are searched, and the first one named OIM.json is used.
        for (File f : extractedZip.listFiles()) {

            if ("OIM.json".equals(f.getName())) {
                OIMJSONFile = f;
                break;
            }

        }

        if (OIMJSONFile != null) {
            updateSuccessfulRequest(OIMJSONFile.getAbsolutePath());
            // Bytes are read before the folder is deleted on the next line; swapping the two would
            // read a removed file.
            byte[] oimJson = Files.toByteArray(OIMJSONFile);
            FileSystemUtils.deleteRecursively(extractedZip);
            return ResponseEntity.ok().body(oimJson);
        } else {

            FileSystemUtils.deleteRecursively(extractedZip);
            updateFailedRequest();
            // The new request id is handed to the error generator with the header name, matching
            // the record just marked failed.
            return bushchatErrorResponseGenerator.prepareErrorResponse(HttpStatus.INTERNAL_SERVER_ERROR.value(),
                    REQUEST_ID_HEADER, requestIdNew);
        }

    }

    @Override
    @RequestMapping(value = "/datagrid/transformedXbrl", method = RequestMethod.POST, produces = MediaType.APPLICATION_OCTET_STREAM_VALUE)
    public ResponseEntity<?> getTransformedXbrl(@PathVariable(value = "companyId") String companyId,
                                                @RequestParam("requestId") String requestId,
                                                @RequestParam("dirtyFactsjson") String dirtyFactsjson) throws Exception {

        // Here the archive is extracted before any record is opened, so an extraction error leaves
        // the method with no tracking record at all.
        File outputFolderZip = new File(dataGridService.getOutputPathForReqID(requestId));
        File extractedZip = Files.createTempDir();

        ZipFile zf = new ZipFile(outputFolderZip);
        zf.extractAll(extractedZip.getAbsolutePath());
        File OIMJSONFile = null;

        for (File f : extractedZip.listFiles()) {

            if ("OIM.json".equals(f.getName())) {
                OIMJSONFile = f;
                break;
            }

        }

        String requestIdNew = ValidationReqUtil.generateReqID();
        // The edited facts are saved to a temp file so the record's input path points at them; the
        // same text is also sent inline below.
        File dirtyJsonFile = storeJsonStringTofile(dirtyFactsjson);
        openRequest(requestIdNew, requestId, dirtyJsonFile.getAbsolutePath(), (String) request.getAttribute(Constants.USERNAME_REQ_ATTR_KEY),
                companyId, request.getRequestURL().toString(), new Date());
        // A missing OIM.json goes straight from submitted to failed, without the in-process step.
        if (OIMJSONFile == null) {
            FileSystemUtils.deleteRecursively(extractedZip);
            updateFailedRequest();
            return bushchatErrorResponseGenerator.prepareErrorResponse(HttpStatus.INTERNAL_SERVER_ERROR.value(),
                    REQUEST_ID_HEADER, requestIdNew);
        }

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);

        MultiValueMap<String, Object> body = new LinkedMultiValueMap<String, Object>();
        body.add("dirtyFactsjson", dirtyFactsjson);
        // The core API receives a file URI rather than the content, so the extracted file must
        // still exist during the call; the finally block deletes the folder only after the call
        // returns.
        body.add("jsonFileURI", OIMJSONFile.toURI().toString());
        HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<MultiValueMap<String, Object>>(body,
                headers);

        String serverUrl = bapiGatewayConfig.getCoreAPIHostAddress() + "/ws4000/ws4005";

        byte[] outputFileAsByteArr = null;

        updateInprocessRequest();

        try {
            outputFileAsByteArr = restTemplate.postForObject(serverUrl, requestEntity, byte[].class);
            // The success record points at a new temp zip that is then filled with the returned
            // bytes; a write failure there is only logged and the reply still succeeds.
            File xbrlZipFile = File.createTempFile("XBRL", ".zip");
            updateSuccessfulRequest(xbrlZipFile.getAbsolutePath());
            convertBytesToFile(outputFileAsByteArr, xbrlZipFile);

        } catch (Exception e) {
            LOGGER.error("Error during json transformation", e);
            updateFailedRequest();
            return bushchatErrorResponseGenerator.prepareErrorResponse(HttpStatus.INTERNAL_SERVER_ERROR.value(),
                    REQUEST_ID_HEADER, requestIdNew);
        } finally {
            FileSystemUtils.deleteRecursively(extractedZip);
        }
        // The body is the byte array returned by the core API itself, not read back from the saved
        // zip.
        return ResponseEntity.ok().body(outputFileAsByteArr);

    }

    @Override
    @RequestMapping(value = "/datagrid/submit", method = RequestMethod.POST, produces = MediaType.TEXT_PLAIN_VALUE)
    public ResponseEntity<?> submit(@PathVariable(value = "companyId") String companyId,
                                    @RequestParam("requestId") String requestId) throws Exception {

        String response = null;

        String requestIdNew = ValidationReqUtil.generateReqID();

        // get throws NoSuchElementException for an unknown id; this happens before the try, so no
        // record is opened and no error response is built.
        Optional<FileValidationRequest> fileValidationRequest = fileValidationRequestService.findById(requestId);
        FileValidationRequest fvr = fileValidationRequest.get();

        try {

            File submissionFile = File.createTempFile("submission", ".zip");
            // The parent is the looked-up record's parent, not requestId: submitting R3 whose
            // parent is R1 creates a new record with parent R1.
            openRequest(requestIdNew, fvr.getParentRequestId(), null, (String) request.getAttribute(Constants.USERNAME_REQ_ATTR_KEY),
                    companyId, request.getRequestURL().toString(), new Date());

            updateInprocessRequest();

            ZipFile zipFile = new ZipFile(submissionFile);
            ZipParameters parameters = new ZipParameters();
            parameters.setCompressionMethod(CompressionMethod.DEFLATE);
            parameters.setCompressionLevel(CompressionLevel.NORMAL);

            // The looked-up record's output and input files go into the zip; for a record from
            // getTransformedXbrl these are the XBRL zip and the edited-facts JSON.
            zipFile.addFile(new File(fvr.getOutputFile()), parameters);
            zipFile.addFile(new File(fvr.getInputFile()), parameters);

            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.MULTIPART_FORM_DATA);

            MultiValueMap<String, Object> body = new LinkedMultiValueMap<String, Object>();
            body.add("file", new FileSystemResource(zipFile.getFile()));
            // The parent id, not the new id, is sent alongside the zip.
            body.add("requestId", fvr.getParentRequestId());

            HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<>(body, headers);

            // Static accessor, unlike the instance getCoreAPIHostAddress used by the other
            // endpoints.
            String serverUrl = BapiGatewayConfig.getSubmissionURL();

            response = restTemplate.postForObject(serverUrl, requestEntity, String.class);
            // Success is recorded only after the remote call returns; any exception above,
            // including from zipping, marks the record failed instead.
            updateSuccessfulRequest(zipFile.getFile().getAbsolutePath());

        } catch (Exception e) {
            LOGGER.error("error while submiting for requestId: " + requestId, e);
            updateFailedRequest();
            return bushchatErrorResponseGenerator.prepareErrorResponse(HttpStatus.INTERNAL_SERVER_ERROR.value(),
                    REQUEST_ID_HEADER, requestIdNew);
        }

        return ResponseEntity.ok().body(response);

    }

    @Override
    @RequestMapping(value = "/ws4000/ws4002", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<?> page(@PathVariable(value = "companyId") String companyId,
                                  @RequestParam("requestId") String requestId,
                                  @RequestParam("pageNumber") Integer pageNumber) throws Exception {

        File outputFolderZip = new File(dataGridService.getOutputPathForReqID(requestId));
        String requestIdNew = ValidationReqUtil.generateReqID();
        String pagedJson = null;
        // Stays null if an earlier step throws; Spring's deleteRecursively returns false for null,
        // so the finally block then does nothing.
        File extractedZip = null;
        try {
            openRequest(requestIdNew, requestId, null, (String) request.getAttribute(Constants.USERNAME_REQ_ATTR_KEY), companyId,
                    request.getRequestURL().toString(), new Date());

            updateInprocessRequest();

            extractedZip = Files.createTempDir();

            ZipFile zf = new ZipFile(outputFolderZip);
            zf.extractAll(extractedZip.getAbsolutePath());
            File OIMJSONFile = null;

            for (File f : extractedZip.listFiles()) {

                if ("OIM.json".equals(f.getName())) {
                    OIMJSONFile = f;
                    break;
                }

            }

            if (OIMJSONFile != null) {
                HttpHeaders headers = new HttpHeaders();
                headers.setContentType(MediaType.MULTIPART_FORM_DATA);

                MultiValueMap<String, Object> body = new LinkedMultiValueMap<String, Object>();
                body.add("jsonFileURI", OIMJSONFile.toURI().toString());
                // The page number is sent as form text, e.g. 3 becomes "3".
                body.add("pageNumber", String.valueOf(pageNumber));
                HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<MultiValueMap<String, Object>>(
                        body, headers);

                String serverUrl = bapiGatewayConfig.getCoreAPIHostAddress() + "/ws4000/ws4002";

                pagedJson = restTemplate.postForObject(serverUrl, requestEntity, String.class);
                // Paging keeps no output file, so the record's output path is stored as null.
                updateSuccessfulRequest(null);

            } else {
                updateFailedRequest();
                return bushchatErrorResponseGenerator.prepareErrorResponse(HttpStatus.INTERNAL_SERVER_ERROR.value(),
                        REQUEST_ID_HEADER, requestIdNew);
            }
        } catch (Exception e) {
            LOGGER.error("error while submiting for requestId: " + requestId, e);
            updateFailedRequest();
            return bushchatErrorResponseGenerator.prepareErrorResponse(HttpStatus.INTERNAL_SERVER_ERROR.value(),
                    REQUEST_ID_HEADER, requestIdNew);
        } finally {
            FileSystemUtils.deleteRecursively(extractedZip);
        }
        // Success replies carry the new id in the requestid header.
        return ResponseEntity.ok().header(REQUEST_ID_HEADER, requestIdNew).body(pagedJson);

    }

    @Override
    @RequestMapping(value = "/ws4000/ws4003", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<?> filter(@PathVariable(value = "companyId") String companyId,
                                    @RequestParam("requestId") String requestId,
                                    @RequestParam("filterJson") String filterJson) throws Exception {

        File outputFolderZip = new File(dataGridService.getOutputPathForReqID(requestId));
        String requestIdNew = ValidationReqUtil.generateReqID();
        String pagedJson = null;
        File extractedZip = null;
        try {

            openRequest(requestIdNew, requestId, null, (String) request.getAttribute(Constants.USERNAME_REQ_ATTR_KEY), companyId,
                    request.getRequestURL().toString(), new Date());

            updateInprocessRequest();

            extractedZip = Files.createTempDir();

            ZipFile zf = new ZipFile(outputFolderZip);
            zf.extractAll(extractedZip.getAbsolutePath());
            File OIMJSONFile = null;

            for (File f : extractedZip.listFiles()) {

                if ("OIM.json".equals(f.getName())) {
                    OIMJSONFile = f;
                    break;
                }

            }

            if (OIMJSONFile != null) {

                HttpHeaders headers = new HttpHeaders();
                headers.setContentType(MediaType.MULTIPART_FORM_DATA);

                MultiValueMap<String, Object> body = new LinkedMultiValueMap<String, Object>();
                body.add("jsonFileURI", OIMJSONFile.toURI().toString());
                body.add("filterJson", filterJson);
                HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<MultiValueMap<String, Object>>(
                        body, headers);

                String serverUrl = bapiGatewayConfig.getCoreAPIHostAddress() + "/ws4000/ws4003";

                pagedJson = restTemplate.postForObject(serverUrl, requestEntity, String.class);
                updateSuccessfulRequest(null);

            } else {

                updateFailedRequest();
                return bushchatErrorResponseGenerator.prepareErrorResponse(HttpStatus.INTERNAL_SERVER_ERROR.value(),
                        REQUEST_ID_HEADER, requestIdNew);
            }
        } catch (UnknownHttpStatusCodeException httpException) {
            // RestTemplate raises this exception for status codes outside the HttpStatus enum; a
            // 444 from the core API is passed on as an empty 444 reply, and any other such code
            // becomes the generic 500 error. This catch must stay above the Exception catch.
            if(httpException.getRawStatusCode() == 444){
                updateFailedRequest();
                return ResponseEntity.status(444).build();
            }
            LOGGER.error("error while submiting for requestId: " + requestId, httpException);
            updateFailedRequest();
            return bushchatErrorResponseGenerator.prepareErrorResponse(HttpStatus.INTERNAL_SERVER_ERROR.value(),
                    REQUEST_ID_HEADER, requestIdNew);
        } catch (Exception e) {
            LOGGER.error("error while submiting for requestId: " + requestId, e);
            updateFailedRequest();
            return bushchatErrorResponseGenerator.prepareErrorResponse(HttpStatus.INTERNAL_SERVER_ERROR.value(),
                    REQUEST_ID_HEADER, requestIdNew);
        } finally {
            FileSystemUtils.deleteRecursively(extractedZip);
        }
        return ResponseEntity.ok().header(REQUEST_ID_HEADER, requestIdNew).body(pagedJson);
    }

    @Override
    @RequestMapping(value = "/ws4000/ws4004", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<?> errorLink(@PathVariable(value = "companyId") String companyId,
                                       @RequestParam("requestId") String requestId,
                                       @RequestParam("linkedFactsJson") String linkedFactsJson) throws Exception {

        File outputFolderZip = new File(dataGridService.getOutputPathForReqID(requestId));
        String requestIdNew = ValidationReqUtil.generateReqID();
        String pagedJson = null;
        File extractedZip = null;
        try {

            openRequest(requestIdNew, requestId, null, (String) request.getAttribute(Constants.USERNAME_REQ_ATTR_KEY), companyId,
                    request.getRequestURL().toString(), new Date());

            updateInprocessRequest();

            extractedZip = Files.createTempDir();

            ZipFile zf = new ZipFile(outputFolderZip);
            zf.extractAll(extractedZip.getAbsolutePath());
            File OIMJSONFile = null;

            for (File f : extractedZip.listFiles()) {

                if ("OIM.json".equals(f.getName())) {
                    OIMJSONFile = f;
                    break;
                }

            }

            if (OIMJSONFile != null) {

                HttpHeaders headers = new HttpHeaders();
                headers.setContentType(MediaType.MULTIPART_FORM_DATA);

                MultiValueMap<String, Object> body = new LinkedMultiValueMap<String, Object>();
                body.add("jsonFileURI", OIMJSONFile.toURI().toString());
                // The linked-facts JSON is forwarded unchanged with the OIM.json URI to the
                // matching core API path.
                body.add("linkedFactsJson", linkedFactsJson);
                HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<MultiValueMap<String, Object>>(
                        body, headers);

                String serverUrl = bapiGatewayConfig.getCoreAPIHostAddress() + "/ws4000/ws4004";

                pagedJson = restTemplate.postForObject(serverUrl, requestEntity, String.class);
                updateSuccessfulRequest(null);

            } else {

                updateFailedRequest();
                return bushchatErrorResponseGenerator.prepareErrorResponse(HttpStatus.INTERNAL_SERVER_ERROR.value(),
                        REQUEST_ID_HEADER, requestIdNew);
            }
        } catch (Exception e) {
            LOGGER.error("error while submiting for requestId: " + requestId, e);
            updateFailedRequest();
            return bushchatErrorResponseGenerator.prepareErrorResponse(HttpStatus.INTERNAL_SERVER_ERROR.value(),
                    REQUEST_ID_HEADER, requestIdNew);
        } finally {
            FileSystemUtils.deleteRecursively(extractedZip);
        }
        return ResponseEntity.ok().header(REQUEST_ID_HEADER, requestIdNew).body(pagedJson);
    }



}
