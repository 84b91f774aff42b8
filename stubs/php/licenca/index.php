<?php
// Stand-in for the fingerprint SDK's licence server: it refuses every activation request.
// Serve it with: php -S 127.0.0.1:8496 stubs/php/licenca/index.php
header('Content-Type: text/plain; charset=utf-8');
$pedido = file_get_contents('php://input');
echo "REFUSED\n", 'No licence is granted for: ', trim($pedido), "\n";
