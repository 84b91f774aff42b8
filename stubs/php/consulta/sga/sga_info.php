<?php
// Stand-in for the Consulta installation's info page, read by the update server's command 701
// (ConsultaController). Serve this folder with: php -S 127.0.0.1:8080 -t stubs/php/consulta
header('Content-Type: application/json');
echo json_encode(array(
    'path' => __FILE__,
    'php' => PHP_VERSION,
    'container' => isset($_SERVER['SERVER_SOFTWARE']) ? $_SERVER['SERVER_SOFTWARE'] : php_sapi_name(),
    'modulos' => json_encode(get_loaded_extensions()),
));
